/*
 * Fills a TextView with agreement text in which linked phrases open WebViewPage through the given
 * page manager. The first link is always appended. A second link depends on DataCache's
 * billingVersion and, for GOOGLE_JAPAN, on the game id. Link addresses come from getString, which
 * reads resources under a cyrorel_ prefix, while titles and visible text come from Res.
 */
package com.cyrorel.page.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.WebViewPage;
import com.cyrorel.util.Res;
import com.cyrorel.util.TextViewSpan;
import com.cyrorel.utils.ResUtil;

public class TextViewProtocol {

    public static final void setProtocol(final IPageManager manager, TextView protocolText){
        // Cleared first so that repeated calls rebuild the text instead of adding to it.
        protocolText.setText("");
        protocolText.append(Res.getString("register_protocol_text1"));
        protocolText.append(" ");
        TextViewSpan span1 = new TextViewSpan(Res.getString("register_protocol_text2"));
        span1.setColor(0xFF048FFB);
        span1.setOnClick(new TextViewSpan.OnClick() {
            @Override
            public void onTextViewSpanClick() {
                Bundle args = new Bundle();
                args.putString("title", Res.getString("register_protocol_text2"));
                // The page gets the link text as its title and the configured address as its url;
                // for example, the key config_register_protocol looks up
                // cyrorel_config_register_protocol.
                args.putString("url", getString("config_register_protocol"));
                manager.forward(WebViewPage.class, args);
            }
        });
        protocolText.append(span1.getSpan());
        DataCache dataCache=DataCache.getInstance();
        switch (dataCache.billingVersion)
        {   case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
            // These three versions add text3 as plain text, followed by a text4 link to the second
            // agreement address.
            case BUTTERFLY_GOOGLE:
                protocolText.append(" ");
                protocolText.append(Res.getString("register_protocol_text3"));
                protocolText.append(" ");
                TextViewSpan span2 = new TextViewSpan(Res.getString("register_protocol_text4"));
                span2.setColor(0xFF048FFB);
                span2.setOnClick(new TextViewSpan.OnClick() {
                    @Override
                    public void onTextViewSpanClick() {
                        Bundle args = new Bundle();
                        args.putString("title", Res.getString("register_protocol_text4"));
                        args.putString("url", getString("config_register_protocol2"));
                        manager.forward(WebViewPage.class, args);
                    }
                });
                protocolText.append(span2.getSpan());
                break;
            case GOOGLE_JAPAN:
                // Integer.valueOf throws NumberFormatException if gameId is not numeric. Only game
                // 38 gets a link here, and it is text3 itself linked to the second address; text4
                // is not used.
                if(Integer.valueOf(dataCache.gameId)==38)
                {
                    protocolText.append(" ");
                    TextViewSpan span3 = new TextViewSpan(Res.getString("register_protocol_text3"));
                    span3.setColor(0xFF048FFB);
                    span3.setOnClick(new TextViewSpan.OnClick() {
                        @Override
                        public void onTextViewSpanClick() {
                            Bundle args = new Bundle();
                            args.putString("title", Res.getString("register_protocol_text3"));
                            args.putString("url", getString("config_register_protocol2"));
                            manager.forward(WebViewPage.class, args);
                        }
                    });

                    protocolText.append(span3.getSpan());
                }
                 break;
            default:
                break;
        }

        // LinkMovementMethod routes touches to the spans; without it the colored text would show,
        // but taps would not reach the click handlers.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static String getString(String name) {
        // Prepends cyrorel_ to the key before the ResUtil lookup.
        return ResUtil.getString("cyrorel_" + name);
    }

}
