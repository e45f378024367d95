/*
 * Shows the parent contacts of the class named by the "classid" intent extra as a pinyin-sorted
 * list with a letter side bar, a search box, tap-to-select and swipe-to-delete. initialize runs
 * setup, which finds the views and builds the adapter before wiring listeners, because every
 * listener dereferences those fields, and only then starts the network load. The contacts field is
 * the one full list: loadContacts fills in each model's sort fields and appends it, a confirmed
 * delete removes from it, and the search box hands the adapter either this list or a filtered copy
 * built from it.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.ContactAdapter;
import com.torsalix.school.custom.contact.ContactBase;
import com.torsalix.school.custom.contact.PinyinComparator;
import com.torsalix.school.custom.contact.RelationContactAdapter;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.util.CollectionUtils;

/**
 * Activity bound to the contacts layout; views are looked up by hand in initViews, while the
 * session and API objects are injected.
 */
@Controller(layoutId = R.layout.layout_family_contacts)
public class FamilyContactActivity extends BaseActivity{

    @AutoInject UserSession appRunData;
    private SideBar sideBar;
    private TextView dialogView;
    /**
     * Full, sorted, unfiltered list, shared with the adapter at construction; the adapter is
     * pointed back at it whenever the search text is cleared or a delete succeeds.
     */
    private List<SortModel> contacts;
    EditText searchEdit;
    SwipeMenuListView contactListView;
    /**
     * Shows either the full contacts list or a filtered copy, and also maps side-bar letters to
     * positions and tracks the selection.
     */
    private RelationContactAdapter contactAdapter;
    /**
     * Supplies the spelling that getSortLetter takes the index letter from.
     */
    private CharacterParser pinyinUtil;
    private PinyinComparator pinyinComparator;
    String chinesePattern = "[\\u4E00-\\u9FA5]+";
    @AutoInject SchoolApi requestMain;
    LinearLayout containerLayout;

    @Override
    protected void initialize() {
        setup();
    }

    private void setup() {
        // Colours the status bar first, then the order below matters: initViews creates the
        // adapter and list view that setupListeners registers on.
        setBar( getResources().getColor(R.color.bar_bg_color));
        initViews();
        setupListeners();
        loadContacts();
    }

    private void setupListeners() {
        searchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // Reads the whole current text on every edit, so typing, deleting and pasting all
                // re-filter from the full list rather than from the previous result.
                String filterStr = searchEdit.getText().toString();
                if (filterStr.length() > 0){
                    List<SortModel> filterDataList = filterContacts(filterStr);
                    // The cast holds because filterContacts always builds an ArrayList.
                    contactAdapter.setContacts((ArrayList<SortModel>)filterDataList);
                } else {
                    contactAdapter.setContacts(contacts);
                }
                // Jumps to the top after every change so the first match is visible.
                contactListView.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; a position of -1 means
                // no contact has that letter and the list is left where it is.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactListView.setSelection(position);
                }
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactAdapter.ViewHolder viewHolder = (ContactAdapter.ViewHolder) view.getTag();
                // Selection is tracked by position in whatever list the adapter currently shows,
                // filtered or not.
                contactAdapter.toggleSelection(position);
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets the same single delete item; the click listener below ignores its
                // id and uses only the row position.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        FamilyContactActivity.this);
                deleteItem.setId(2);
                deleteItem.setTitle("删除");
                // Width and title size are passed as raw numbers to SwipeMenuItem.
                deleteItem.setWidth(150);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_red)));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(15);
                menu.addMenuItem(deleteItem);
            }
        };
        contactListView.setMenuCreator(creator);
        contactListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Taken from the adapter, not from contacts, so the position refers to the
                // filtered list while a search is active.
                final SortModel sortModel = (SortModel) contactAdapter.getItem(position);
                DeleteDialog dialog = new DeleteDialog(FamilyContactActivity.this);
                dialog.setListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onDelete() {
                        // The server call carries the contact's unionid and guid; the local list
                        // changes only if the server reports success, and nothing happens
                        // otherwise.
                        requestMain.deleteContact(FamilyContactActivity.this, sortModel.unionid, sortModel.guid, new DialogLoadingHandler<BaseObjResult<String>>(){
                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                if(result.bodyObj.isSuccess()){
                                    // Removes the same object from the full list and re-sorts it;
                                    // giving the adapter the full list also clears any filtered
                                    // view from the screen, though the search text stays.
                                    contacts.remove(sortModel);
                                    Collections.sort(contacts, pinyinComparator);
                                    contactAdapter.setContacts(contacts);
                                }
                            }
                        });
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    private void initViews() {
        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialogView = (TextView) findViewById(R.id.dialog);
        // The side bar writes the letter being touched into this overlay view.
        sideBar.setTextView(dialogView);

        searchEdit = (EditText) findViewById(R.id.et_search);
        contactListView = (SwipeMenuListView)findViewById(R.id.lv_contacts);
        pinyinUtil = CharacterParser.getInstance();
        contacts = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        Collections.sort(contacts, pinyinComparator);

        // The adapter starts with the same list instance that loadContacts later appends to.
        contactAdapter = new RelationContactAdapter(this, contacts);
        contactListView.setAdapter(contactAdapter);
    }

    private void loadContacts() {
        // The class id comes from the launching intent; the response is handled on the callback,
        // so the list stays empty until it arrives.
        requestMain.loadParentPhones(this, getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<List<SortModel>>>(){
            @Override
            public void postResult(ZWResult<BaseObjResult<List<SortModel>>> result) {
                // A null or empty data list leaves contacts and the adapter untouched.
                if(!CollectionUtils.isEmpty(result.bodyObj.getData())){
                    for(SortModel model : result.bodyObj.getData()){
                        // sortKey is the raw name; filterContacts matches against it with spaces
                        // removed.
                        model.sortKey = model.name;
                        // sortLetters drives the side bar and section headers, for example "Z" for
                        // a name spelled "zhang...", "#" for one whose spelling starts with a
                        // digit.
                        model.sortLetters = getSortLetter(model.name);
                        model.sortToken = toSortToken(model.name);
                        contacts.add(model);
                        // Sorting inside the loop gives the same final order as one sort after it,
                        // but costs a sort per added contact.
                        Collections.sort(contacts, pinyinComparator);
                    }
                    contactAdapter.setContacts(contacts);
                }
            }
        });
    }

    /**
     * Returns the upper-cased first letter of the name's spelling, or "#" when the name is null,
     * the spelling is empty, or its first character is not A to Z; for example a spelling starting
     * "li" gives "L", one starting "3" gives "#".
     */
    private String getSortLetter(String data){
        String sortLetter = "#";
        if(data == null){
            return sortLetter;
        }
        String spelling = pinyinUtil.getSpelling(data);
        if(spelling.length() == 0){
            return sortLetter;
        }
        String letter = spelling.substring(0, 1).toUpperCase(Locale.CHINESE);
        if(letter.matches("[A-Z]")){
            sortLetter = letter.toUpperCase(Locale.CHINESE);
        }
        return  sortLetter;
    }

    @Override
    protected void addListener() {

    }

    /**
     * Like getSortLetter but takes the first character of the trimmed raw text instead of its
     * spelling: null for null or blank input, "#" for a non-letter, for example "#" for "1abc" and
     * "A" for " abc".
     */
    private String getFirstLetter(String data){
        String sortLetter = null;
        if(data == null||"".equals(data.trim())){
            return sortLetter;
        }
        sortLetter =data.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if(sortLetter.matches("[A-Z]")){
            sortLetter = sortLetter.toUpperCase(Locale.CHINESE);
        } else {
            sortLetter = "#";
        }
        return  sortLetter;
    }

    /**
     * Builds a new list of the contacts matching the search text; it never changes contacts
     * itself, so clearing the search can always fall back to the full list.
     */
    private List<SortModel> filterContacts(String filter){
        List<SortModel> filterDataList = new ArrayList<>();
        // input starting with a digit or '+' is treated as a phone number
        if(filter.matches("^([0-9]|[/+]).*")){
            // Hyphens and whitespace are removed only for the phone comparison, so "138-1234 5678"
            // matches a mobile of "13812345678"; the name is still compared with the unchanged
            // text.
            String number = filter.replaceAll("\\-|\\s","");
            for(SortModel sortModel:contacts){
                // Contacts without both a mobile and a name are skipped in phone mode.
                if(sortModel.mobile == null || sortModel.name== null){} else {
                    if(sortModel.mobile.contains(number) || sortModel.name.contains(filter)){
                        // Keeps a contact out of the result twice even if the source list holds
                        // equal entries.
                        if(!filterDataList.contains(sortModel)){
                            filterDataList.add(sortModel);
                        }
                    }
                }
            }
        } else {
            // Text mode matches case-insensitively against the name, the space-free sortKey, the
            // initials in sortToken.label and the full spelling in sortToken.value, so Latin input
            // can find a name written in Chinese characters.
            for(SortModel sortModel:contacts){
                if(sortModel.name == null){} else {
                    if(sortModel.name.toLowerCase(Locale.CHINESE).contains(filter.toLowerCase(Locale.CHINESE))
                            ||sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(filter.toLowerCase(Locale.CHINESE))
                            ||sortModel.sortToken.label.toLowerCase(Locale.CHINESE).contains(filter.toLowerCase(Locale.CHINESE))
                            ||sortModel.sortToken.value.toLowerCase(Locale.CHINESE).contains(filter.toLowerCase(Locale.CHINESE))){
                        if(!filterDataList.contains(sortModel)){
                            filterDataList.add(sortModel);
                        }
                    }
                }
            }
        }
        return filterDataList;
    }

    /**
     * Wraps the name's initials spelling as label and its full spelling as value; for null or
     * empty input it returns a ContactBase whose fields are left unset.
     */
    public ContactBase toSortToken(String source){
        ContactBase base = new ContactBase();
        if(source != null && source.length() > 0){
            String label = Pinyin4jUtil.converterToFirstSpell(source);
            String value = Pinyin4jUtil.converterToSpell(source);
            base.label = label;
            base.value = value;
        }
        return base;

    }

    /**
     * Has the single View-parameter signature required for a handler named in a layout's onClick
     * attribute; it just finishes the activity.
     */
    public void close(View view){
        finish();
    }
}
