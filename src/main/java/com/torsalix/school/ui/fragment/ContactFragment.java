/*
 * Shows a contact list loaded from the server, kept in pinyin letter order, with a letter side bar
 * for jumping, a search box and taps that toggle a row's selection. findViews creates the views,
 * the list and the adapter that setListeners and loadContacts then use, so that order is required.
 * When the response has contacts, they get sort fields, are sorted and are handed to the adapter.
 * If it also carries class data, a header of class entries is put above the list before the
 * adapter is attached. Search filters the full list by name, sort key, pinyin initials or full
 * spelling, or by phone number when the query starts with a digit or '+'.
 */
package com.torsalix.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.ContactAdapter;
import com.torsalix.school.custom.contact.ContactBase;
import com.torsalix.school.custom.contact.PinyinComparator;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.ContactInfo;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.ui.ClassListActivity;
import com.torsalix.school.ui.FamilyContactActivity;
import com.torsalix.school.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "lc_?", layoutId = R.layout.layout_contacts)
public class ContactFragment extends BaseFragment {

    private SideBar sideBar;
    private TextView dialogText;
    ListView listView;
    /**
     * Full contact list in comparator order; search results are built from it, and an empty query
     * puts it back in the adapter.
     */
    private List<SortModel> sortModels;
    private ContactAdapter adapter;
    EditText searchEdit;
    private CharacterParser pinyinHelper;
    private PinyinComparator comparator;

    String chineseRegex = "[\\u4E00-\\u9FA5]+";

    /**
     * Header for the class entries; created only when the response carries class data.
     */
    LinearLayout containerLayout;

    @AutoInject
    LinearLayout mainLayout;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    UserSession appRunData;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // initViews runs first, so the views exist before adjustLayout is called with all-zero
        // values.
        initViews();
        adjustLayout(mainLayout, 0, 0, 0, 0);
    }

    private void initViews() {
        findViews();
        setListeners();
        loadContacts();
    }

    private void setListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty query replaces the adapter's rows with a filtered list, and clearing
                // the box restores the full list; either way the list is scrolled back to the
                // first row because the row set has changed.
                String query = searchEdit.getText().toString();
                if (query.length() > 0) {
                    List<SortModel> filterList = filterContacts(query);
                    // filterContacts always builds an ArrayList, so this cast holds.
                    adapter.setContacts((ArrayList<SortModel>) filterList);
                } else {
                    adapter.setContacts(sortModels);
                }
                listView.setSelection(0);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter's first char to the first row of that
                // section; -1 means no contact is filed under it, so the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
                // The position includes the class header rows, so they are subtracted to get the
                // adapter index; a tap on the header gives a negative index and is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0) {
                    adapter.toggleSelection(index);
                }
            }
        });
    }

    private void findViews() {
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);

        listView = (ListView) rootView.findViewById(R.id.lv_contacts);
        pinyinHelper = CharacterParser.getInstance();
        // Starts empty, so this sort has no effect; the adapter is built over this list before any
        // data arrives.
        sortModels = new ArrayList<SortModel>();

        comparator = new PinyinComparator();
        Collections.sort(sortModels, comparator);
        adapter = new ContactAdapter(getContext(), sortModels);
    }

    private void loadContacts(){
        requestMain.loadContactInfo(getActivity(), 1, new DialogLoadingHandler<ContactInfo>(){
            @Override
            public void postResult(ZWResult<ContactInfo> result) {
                // When the response has no contacts, nothing is added and the adapter is never
                // attached, so neither the list nor the class header is shown.
                if(!CollectionUtils.isEmpty(result.bodyObj.getData())){
                    for(SortModel sortModel : result.bodyObj.getData()){
                        // sortKey keeps the raw name, sortLetters the section letter and sortToken
                        // the initials and full spelling that filterContacts searches.
                        sortModel.sortKey = sortModel.name;
                        sortModel.sortLetters = getSortLetter(sortModel.name);
                        sortModel.sortToken = toSortToken(sortModel.name);
                        sortModels.add(sortModel);
                        // The list is re-sorted after every insertion, so it is in comparator
                        // order when handed to the adapter.
                        Collections.sort(sortModels, comparator);
                    }
                    adapter.setContacts(sortModels);

                    if(!CollectionUtils.isEmpty(result.bodyObj.getClassData())) {
                        containerLayout = new LinearLayout(getContext());
                        containerLayout.setOrientation(LinearLayout.VERTICAL);

                        // More than three classes collapse into one entry that opens the full
                        // class list; with four classes one row is shown, with three, three rows,
                        // each opening that class's family contacts.
                        if (result.bodyObj.getClassData().size() > 3) {
                            View contactView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, null);
                            TextView titleView = (TextView) contactView.findViewById(R.id.title);
                            ImageView headIcon = (ImageView)contactView.findViewById(R.id.ic_headView);
                            TextView numberView = (TextView) contactView.findViewById(R.id.number);
                            headIcon.setImageResource(R.mipmap.icon_householder);
                            numberView.setVisibility(View.GONE);
                            titleView.setText("班级通讯录");
                            contactView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getContext(), ClassListActivity.class);
                                    // The class list is copied into a new ArrayList so it can go
                                    // into the intent as a single serializable extra under "list".
                                    intent.putExtra("list", new ArrayList(result.bodyObj.getClassData()));
                                    startActivity(intent);
                                }
                            });
                            containerLayout.addView(contactView);
                        } else {
                            for (final ClassInfo info : result.bodyObj.getClassData()) {
                                View contactView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, null);
                                TextView titleView = (TextView) contactView.findViewById(R.id.title);
                                TextView numberView = (TextView)contactView.findViewById(R.id.number);
                                numberView.setVisibility(View.GONE);
                                ImageView headIcon = (ImageView)contactView.findViewById(R.id.ic_headView);
                                headIcon.setImageResource(R.mipmap.icon_householder);
                                // The title is the grade name and class name joined with no
                                // separator.
                                titleView.setText(info.getGradename()+info.getClassname());
                                contactView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getContext(), FamilyContactActivity.class);
                                        intent.putExtra("classid", info.getClassid());
                                        startActivity(intent);
                                    }
                                });
                                containerLayout.addView(contactView);
                            }
                        }
                        // The header is added before setAdapter, which ListView requires on older
                        // platform versions.
                        listView.addHeaderView(containerLayout);
                    }
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Returns the upper-case first letter of the name's pinyin spelling, or "#" for a null name,
     * an empty spelling or a first char outside A to Z; a spelling "zhang" gives "Z".
     */
    private String getSortLetter(String val) {
        if (val == null) {
            return "#";
        }

        String letter = "#";
        String pinyin = pinyinHelper.getSpelling(val);
        if (StringUtils.isNotEmpty(pinyin)) {
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            if (sortString.matches("[A-Z]")) {
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }

        return letter;
    }

    /**
     * Works on the raw text, not its spelling: null or blank gives null, "  bob" gives "B", and a
     * first char outside A to Z, such as a Chinese character, gives "#".
     */
    private String getFirstLetter(String val) {
        if (val != null && !"".equals(val.trim())) {
            String sortString = val.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
            if (sortString.matches("[A-Z]")) {
                return sortString.toUpperCase(Locale.CHINESE);
            }
        } else {
            return null;
        }
        return "#";
    }

    private List<SortModel> filterContacts(String query) {
        List<SortModel> filterList = new ArrayList<SortModel>();
        // Queries starting with a digit or '+' are also matched against phone numbers
        if(query.matches("^([0-9]|[/+]).*")) {
            // Dashes and whitespace are removed for the number match only, so "12-34 5" searches
            // for "12345", while the name match uses the query as typed.
            String number = query.replaceAll("\\-|\\s", "");
            for(SortModel sort : sortModels) {
                // In number mode a contact missing either its mobile or its name is skipped even
                // if the other field would match.
                if(sort.mobile != null
                        && sort.name != null
                            && (sort.mobile.contains(number) || sort.name.contains(query))) {
                    if(!filterList.contains(sort))
                        filterList.add(sort);
                }
            }
        } else {
            for(SortModel sort : sortModels) {
                if(sort.name != null) {
                    // Four case-insensitive checks: the name, the sort key with spaces removed,
                    // the pinyin initials and the full pinyin spelling, so a contact can be found
                    // by its initials or its spelling.
                    if( sort.name.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE))
                            || sort.sortKey.toLowerCase(Locale.CHINESE).replace(" ","").contains(query.toLowerCase(Locale.CHINESE))
                            || sort.sortToken.label.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE))
                            || sort.sortToken.value.toLowerCase(Locale.CHINESE).contains(query.toLowerCase(Locale.CHINESE))) {
                        if(!filterList.contains(sort))
                            filterList.add(sort);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Builds the pinyin sort token of a string.
     *
     * @param str the string to convert
     *
     * @return token holding the initials and the full pinyin spelling
     */
    public ContactBase toSortToken(String str){
        // A null or empty string gives a token whose label and value are left unset.
        ContactBase contactBase = new ContactBase();
        if(str != null && str.length() > 0){
            contactBase.label = Pinyin4jUtil.converterToFirstSpell(str);
            contactBase.value = Pinyin4jUtil.converterToSpell(str);
        }
        return contactBase;
    }

}
