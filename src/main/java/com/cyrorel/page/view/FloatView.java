package com.cyrorel.page.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.util.List;
import java.util.Map;

/**
 * The floating user-centre button over the game activity: it lies on the activity's content view
 * at the saved place, can be dragged (the place is saved), and a tap opens or closes the row of
 * FloatData entries.
 */
public class FloatView extends LinearLayout {
    private Activity activity;
    private BillingConfiguration configuration;
    private ImageView button;
    private LinearLayout menu;
    private FloatData floatData;

    /**
     * Adds itself to the activity's content view at once, so build it only after setContentView;
     * destroy removes it.
     */
    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.configuration = new BillingConfiguration(activity);
        setOrientation(HORIZONTAL);

        button = new ImageView(activity);
        button.setImageResource(Res.getDrawableId("float_button"));
        button.setOnTouchListener(new DragListener());
        addView(button);

        menu = new LinearLayout(activity);
        menu.setOrientation(HORIZONTAL);
        menu.setVisibility(GONE);
        addView(menu);

        // The saved place is in pixels within the content view.
        setX(configuration.getFloatX());
        setY(configuration.getFloatY());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFloatData(FloatData floatData) {
        this.floatData = floatData;
        menu.removeAllViews();
        List<Map<String, String>> data = floatData.getData();
        for (int i = 0; i < data.size(); i++) {
            // Copied to a final for the listener; it is the index into getData that
            // FloatData.onClick receives.
            final int position = i;
            Map<String, String> entry = data.get(i);
            TextView item = new TextView(activity);
            item.setText(entryText(entry));
            // If the icon cannot be set, the item is still added with its text.
            try {
                item.setCompoundDrawablesWithIntrinsicBounds(0, Res.getDrawableId(entry.get(FloatData.FLOAT_ICON)), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the click is handed on.
                    menu.setVisibility(GONE);
                    FloatView.this.floatData.onClick(position);
                }
            });
            menu.addView(item);
        }
    }

    // Slot texts follow FloatData.onClick: slots 1-3 through Res, the others by full name.
    private String entryText(Map<String, String> entry) {
        // Entries with click "2" read the text under "cyrorel_" plus the name through ResUtil; any
        // failure, a missing FLOAT_CLICK included, gives "".
        try {
            if (entry.get(FloatData.FLOAT_CLICK).equals("2")) {
                return ResUtil.getString("cyrorel_" + entry.get(FloatData.FLOAT_TEXT));
            }
            return Res.getString(entry.get(FloatData.FLOAT_TEXT));
        } catch (Exception e) {
            return "";
        }
    }

    public void destroy() {
        // A second call finds no parent and does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private class DragListener implements OnTouchListener {
        private float downX, downY, startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the view moves under the finger and
                // view-relative ones would shift with it.
                downX = event.getRawX();
                downY = event.getRawY();
                // The view's place at touch down; a drag sets it to this plus the total finger
                // offset.
                startX = getX();
                startY = getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                // Only past the touch slop does it count as a drag; once moved, it follows even
                // back inside the slop. With slop 24 px, dx 10 leaves the view still, dx 30 moves
                // it to startX + 30.
                if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    moved = true;
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag saves the new place, truncated to int; a touch without a drag toggles the
                // menu.
                if (moved) {
                    configuration.setFloatPlace((int) getX(), (int) getY());
                } else {
                    menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                return true;
            }
            // Other actions, ACTION_CANCEL among them, are not consumed, and a cancelled drag
            // leaves the view moved without saving.
            return false;
        }
    }
}
