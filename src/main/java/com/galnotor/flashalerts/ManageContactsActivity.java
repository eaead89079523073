/*
 * Lets the user pick whom alerts are for and keep named groups of contacts on external storage.
 * onCreate shows the stored alert_active_for in the radio group and writes each later pick back.
 * It then fills contactsList with one tagged CheckBox per phone-number row and lists the saved
 * groups. saveGroup gathers the ticked boxes into a ContactGroup and serializes it to a file named
 * after the group. showGroups rebuilds the list from the directory after every save or delete.
 * groupsDir is set in onCreate, so both methods rely on it having run first.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Chooses whom call and SMS alerts are for ("alert_active_for": 5003 everyone, 5002 phone
 * contacts, 5004 saved groups) and saves groups of ticked contacts as ContactGroup files in the
 * directory CallFlashManager and FlashAlertService read.
 */
public class ManageContactsActivity extends Activity {
    /**
     * Holds only CheckBoxes, each tagged with String[]{number, contactId}. saveGroup casts every
     * child on that basis, so adding any other view here breaks saving.
     */
    private LinearLayout contactsList;
    private LinearLayout groupsList;
    private EditText groupName;
    /**
     * Each file here is one group, and the file name is the group name; showGroups displays
     * exactly the names this directory lists.
     */
    private File groupsDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_contacts);

        groupsDir = new File(Environment.getExternalStorageDirectory().toString(), "System_Data/Flashlight_Alert_Data/Selected_Contacts_List");
        contactsList = findViewById(R.id.contactsList);
        groupsList = findViewById(R.id.groupsList);
        groupName = findViewById(R.id.groupName);

        // Unset (5001) reads as everyone, as the services treat it.
        RadioGroup alertActiveFor = findViewById(R.id.alertActiveFor);
        int activeFor = SettingsStore.getInstance(getApplicationContext()).getInt("alert_active_for");
        // Any other stored value, 5004 included, checks selected groups.
        if (activeFor == 5003 || activeFor == 5001) {
            alertActiveFor.check(R.id.everyone);
        } else if (activeFor == 5002) {
            alertActiveFor.check(R.id.phoneContacts);
        } else {
            alertActiveFor.check(R.id.selectedGroups);
        }
        // The listener is registered after the initial check, so restoring the radio state writes
        // nothing back; an unset 5001 stays 5001 until the user picks.
        alertActiveFor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int value = checkedId == R.id.everyone ? 5003 : checkedId == R.id.phoneContacts ? 5002 : 5004;
                SettingsStore.getInstance(getApplicationContext()).putInt("alert_active_for", value);
            }
        });

        // Phone rows come one per number, so a contact with two numbers gets two check boxes; a
        // null cursor leaves the list empty.
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                CheckBox contact = new CheckBox(this);
                contact.setText(name + "  " + number);
                contact.setTag(new String[]{number, cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))});
                contactsList.addView(contact);
            }
            cur.close();
        }

        showGroups();
    }

    private void showGroups() {
        groupsList.removeAllViews();
        String[] fileList = groupsDir.list();
        // list() gives null when the directory does not exist yet, as before the first save, and
        // the list then stays empty.
        if (fileList == null) {
            return;
        }
        for (final String name : fileList) {
            TextView group = new TextView(this);
            group.setText(name);
            group.setPadding(0, 12, 0, 12);
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes at once with no confirmation, then reloads the list from disk.
                    new File(groupsDir, name).delete();
                    showGroups();
                    Toast.makeText(getApplicationContext(), name + " deleted !!", Toast.LENGTH_SHORT).show();
                }
            });
            groupsList.addView(group);
        }
    }

    public void saveGroup(View view) {
        String name = groupName.getText().toString().trim();
        Vector<String> numbers = new Vector<String>();
        Vector<String> ids = new Vector<String>();
        for (int i = 0; i < contactsList.getChildCount(); i++) {
            CheckBox contact = (CheckBox) contactsList.getChildAt(i);
            if (contact.isChecked()) {
                String[] numberAndId = (String[]) contact.getTag();
                numbers.add(numberAndId[0]);
                ids.add(numberAndId[1]);
            }
        }
        // Trimming makes a blank name count as empty. The check runs before mkdirs, so a rejected
        // save creates neither the file nor the directory.
        if (name.length() == 0 || numbers.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter a group name and tick at least one contact !!", Toast.LENGTH_SHORT).show();
            return;
        }

        ContactGroup group = new ContactGroup();
        group.setName(name);
        group.setNumbers(numbers);
        group.setIds(ids);
        try {
            groupsDir.mkdirs();
            // An existing group of the same name is replaced, since the stream truncates the file.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(groupsDir, name)));
            out.writeObject(group);
            out.close();
            Toast.makeText(getApplicationContext(), name + " saved !!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Could not save " + name + " !!", Toast.LENGTH_SHORT).show();
        }
        // Runs whether the write succeeded or not, so the list shows what is actually on disk.
        showGroups();
    }
}
