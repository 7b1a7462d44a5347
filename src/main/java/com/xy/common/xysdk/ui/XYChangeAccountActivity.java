/*
 * A screen that lets the user switch between saved accounts. loadAccounts reads AccountStore,
 * sorts the entries newest first and builds one label per entry for the list. The listeners then
 * act on entries by list position, so entries and the adapter must keep the same order. Choosing
 * an account re-stamps it as newest, saves it and hands over to XYAutoLoginActivity. Deleting
 * reloads the list, and the button switches to manual login.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Saved accounts, newest first: a tap logs in with that account, a long press deletes it, the
 * button opens the manual login.
 */
public class XYChangeAccountActivity extends BaseControlActivity {

    private ListView accountList;
    private Button otherButton;
    /**
     * Same order as the adapter's labels, so a list position indexes straight into this list.
     */
    private List<AccountEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_change_account"));
        LinearLayout mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_change_main"));
        TextView titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title_change"));
        accountList = (ListView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lv_account_change"));
        otherButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_other_change"));

        // Reads XYTheme, so the theme must already be loaded or these calls get null colours and 0
        // sizes.
        mainLayout.setBackground(ViewStyleUtils.createRoundedDrawable(this, mainLayout, 0, 0, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(otherButton, XYTheme.buttonSize, XYTheme.buttonColor);
        otherButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, otherButton, 0, 0, XYTheme.mainColor, XYTheme.buttonRadius));

        loadAccounts();
        setListeners();
    }

    /**
     * The back key is swallowed, so the screen can only be left by choosing an account or pressing
     * the button.
     */
    @Override
    public void onBackPressed() {
    }

    private void loadAccounts() {
        List<AccountEntry> saved = new AccountStore(this).getAccounts();
        // A null result becomes an empty list, so the sort and the label loop still run and the
        // list shows no rows.
        entries = saved != null ? saved : new ArrayList<AccountEntry>();
        Collections.sort(entries, new Comparator<AccountEntry>() {
            @Override
            public int compare(AccountEntry a, AccountEntry b) {
                // Sorts descending: times 900 and 500 put 900 at position 0. Long.compare avoids
                // the overflow that subtracting longs into an int could cause.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        List<String> labels = new ArrayList<>();
        for (AccountEntry entry : entries) {
            // A null or empty type and "0" mean an account login shown as stored; any other type,
            // such as "1", goes through StringUtils.getPhone.
            boolean phone = !TextUtils.isEmpty(entry.getType()) && !TextUtils.equals(entry.getType(), "0");
            labels.add(phone ? StringUtils.getPhone(entry.getPhone()) : entry.getPhone());
        }
        // A new adapter is built on each load, so the rows match the freshly sorted entries after
        // a delete.
        accountList.setAdapter(new ArrayAdapter<String>(this, ResourceUtils.getResId(this, "layout", "xyyou_item_account"), labels));
    }

    @Override
    public void setListeners() {
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The newest entry is the one XYAutoLoginActivity logs in with.
                AccountEntry entry = entries.get(position);
                // Stamped with the current time before saving, so this entry sorts first on the
                // next load.
                entry.setTime(System.currentTimeMillis());
                new AccountStore(XYChangeAccountActivity.this).saveAccount(entry);
                startActivity(new Intent(XYChangeAccountActivity.this, XYAutoLoginActivity.class));
                // Finished so the chooser is not left under the auto-login screen.
                finish();
            }
        });
        accountList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured before the dialog, because the confirm action runs later.
                final AccountEntry entry = entries.get(position);
                XYLoginCenter.instance().showSelectDialog(XYChangeAccountActivity.this,
                        "确定删除账号 " + parent.getItemAtPosition(position) + " 吗？", "删除", new Runnable() {
                            @Override
                            public void run() {
                                // Deleted by its phone field, then loadAccounts rebuilds entries
                                // and the adapter so positions stay aligned.
                                new AccountStore(XYChangeAccountActivity.this).deleteAccount(entry.getPhone());
                                loadAccounts();
                            }
                        }, "取消", null);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual login screen replaces this one.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                finish();
            }
        });
    }
}
