/*
 * Shows a customer-service page listing contact options, which currently hold only an email entry.
 * onCreate fills userCenterTypes and the adapter's data list in the same order. onItemClick maps a
 * clicked position back to a type through userCenterTypes, so row i must describe type i. The
 * email entry shows the configured service address and opens a mailto intent for it.
 */
package com.cyrorel.page.abroad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ServicePage extends AbstractDialogPage implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Type code stored in userCenterTypes and matched in both the list-building loop and
	 * onItemClick.
	 */
	public static final int SERVICE_EMAIL = 1;
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	
	private ListView listView;
	
	private List<UserCenterAdapter.AdapterData> data;
	
	/**
	 * Parallel to data: index i here gives the type of row i in the list.
	 */
	private List<Integer> userCenterTypes;
	
	private UserCenterAdapter adapter;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("service_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView)findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("service_title"));
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView)findViewById(Res.getViewId("service_list_view"));
		listView.setOnItemClickListener(this);
		userCenterTypes = new ArrayList<Integer>();
		userCenterTypes.add(SERVICE_EMAIL);
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		// Each type must add exactly one row; a type without a branch here would shift every later
		// position.
		for(int i = 0 ; i < userCenterTypes.size(); i++){
			if(userCenterTypes.get(i) == SERVICE_EMAIL){
				UserCenterAdapter.AdapterData adapterData = new UserCenterAdapter.AdapterData();
				adapterData.imageId = Res.getDrawableId("icon_service_email");
				adapterData.textId = Res.getStringId("service_text_email");
				// The second text line shows the configured service address itself.
				adapterData.text2 = getString("config_service");
				
				data.add(adapterData);
			}
		}
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonBack)){
			getPageManager().backward();
		}else if(v.equals(buttonClose)){
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes userCenterTypes directly, which relies on the one-row-per-type
		// order set up in onCreate.
		int type = userCenterTypes.get(position);
		switch(type){
		case SERVICE_EMAIL:
			// startActivity throws when no app handles ACTION_SENDTO for a mailto URI; the catch
			// turns that into a toast instead of a crash.
			try{
				Uri uri = Uri.parse("mailto:"+getString("config_service"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri );
				getContext().startActivity( it );
			}catch(Exception e){
				Toast.makeText(getContext(), Res.getString("service_text_email_error"), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * The name is prefixed before lookup, so "config_service" resolves to
	 * "cyrorel_config_service".
	 */
	private String getString(String name){
		return ResUtil.getString("cyrorel_"+name);
	}

}
