/*
 * Backs a ListView of contacts grouped by first sort letter, using SectionIndexer so each row can
 * tell whether it starts a letter group and should show the group header. getView binds each row
 * through a cached ViewHolder. Tapping a row stores it in the shared selectedContact field,
 * redraws the list so only that row shows its dial and message icons, and opens ChatActivity for
 * it. A separate selectedList, changed through toggleSelection, holds a multi-selection that is
 * never shown in the rows.
 */
package com.torsalix.school.custom.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.ui.chat.ChatActivity;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ContactAdapter extends BaseAdapter implements SectionIndexer{
    LayoutInflater inflater;
    private Context context;
    private List<SortModel> contacts;
    private List<SortModel> selectedList;
    public static class ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public TextView phoneView;
        public ImageView phoneIcon;
        public ImageView messageIcon;
        public TextView catalogView;
    }

    /**
     * A null list becomes an empty one, so getCount and getView never see null. A non-null list is
     * kept by reference, so outside changes to it appear after notifyDataSetChanged.
     */
    public ContactAdapter(Context context, List<SortModel> contacts) {
        this.context = context;
        this.selectedList = new ArrayList<>();
        if (contacts == null) {
            this.contacts = new ArrayList<>();
        } else {
            this.contacts = contacts;
        }
    }

    /**
     * Uses the same null rule as the constructor, then redraws. selectedContact is kept, so a
     * matching row in the new list still shows its icons.
     */
    public void setContacts(List<SortModel> contacts) {
        if (contacts == null) {
            this.contacts = new ArrayList<>();
        } else {
            this.contacts = contacts;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return getContact(i);
    }

    public SortModel getContact(int  i){
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The last tapped contact, shared by all rows; it is null until the first tap.
     */
    SortModel selectedContact;
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final SortModel contact = contacts.get(i);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView  = LayoutInflater.from(context).inflate(R.layout.item_contact,null);
            holder.headView = (ImageView)convertView.findViewById(R.id.ic_headView);
            holder.nameView = (TextView)convertView.findViewById(jaygoo.widget.wlv.R.id.title);
            holder.phoneView = (TextView)convertView.findViewById(R.id.number);
            holder.catalogView = (TextView)convertView.findViewById(R.id.catalog);

            holder.phoneIcon = (ImageView)convertView.findViewById(R.id.ic_phoneView);
            holder.messageIcon = (ImageView)convertView.findViewById(R.id.ic_messageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is reattached on every bind and reads selectedContact at click time. The
        // icons are visible only on the row matching selectedContact, so that is the number
        // dialled.
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(selectedContact.mobile)){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+selectedContact.mobile));
                    context.startActivity(intent);
                }else {
                    CommonUtil.showToast(context, "联系方式不存在或不是有效的号码");
                }
            }
        });

        holder.messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(selectedContact.mobile)){
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+selectedContact.mobile));
                    intent.putExtra("sms_body", "");
                    context.startActivity(intent);
                }else {
                    CommonUtil.showToast(context, "联系方式不存在或不是有效的号码");
                }
            }
        });
        // A row matches when its guid equals the selected guid and its mobile equals the selected
        // mobile after trimToEmpty turns null into "". A null row mobile therefore never matches.
        // Both branches set visibility because a recycled row may carry the other state.
        if (selectedContact!=null && selectedContact.guid.equals(contacts.get(i).guid) && StringUtils.trimToEmpty(selectedContact.mobile).equals(contacts.get(i).mobile)){
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.messageIcon.setVisibility(View.VISIBLE);
        }else {
            holder.phoneIcon.setVisibility(View.GONE);
            holder.messageIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every visible row, which moves the icons onto this
                // row before the chat screen opens.
                selectedContact = contacts.get(i);
                notifyDataSetChanged();
                SortModel clicked = contacts.get(i);

                //会话界面
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("title", clicked.name);
                intent.putExtra("headpic", clicked.pic);
                intent.putExtra("friendId", clicked.guid);
                context.startActivity(intent);
            }
        });
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(i);
        //如果当前位置==该分类首字母的Char的位置 ，则认为是第一次出现
        if(i == getPositionForSection(section)){
            // Only the first row whose letter gives this section shows the header. With
            // sortLetters A, B, B at rows 0 to 2, row 1 shows "B" and row 2 hides it, so rows that
            // share a letter must be adjacent.
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(contact.sortLetters);
        }else{
            holder.catalogView.setVisibility(View.GONE);
        }

        // A null or empty pic sets the default head directly. Otherwise ImageLoader gets the pic
        // value, with display options built around the same default image.
        if (StringUtils.isEmpty(contacts.get(i).pic)){
            holder.headView.setImageResource(R.mipmap.icon_head_default);
        }else {
            ImageLoader.getInstance().displayImage(contacts.get(i).pic, holder.headView, MyApplication.createDisplayOptions(R.mipmap.icon_head_default));
        }

        holder.nameView.setText(contacts.get(i).name);
        // Hides the number line when mobile is null or empty; the text is set either way.
        if (StringUtils.isEmpty(contacts.get(i).mobile)){
            holder.phoneView.setVisibility(View.GONE);
        }else {
            holder.phoneView.setVisibility(View.VISIBLE);
        }
        holder.phoneView.setText(contacts.get(i).mobile);
        return convertView;
    }
    
    @Override
    public Object[] getSections() {
        // Returns null, so no section array is offered; sections here are character codes.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans linearly and returns the first row whose upper-cased first sort letter has this
        // char code, or -1 if none does. For example, 66 finds the first row starting with b or B.
        // A null or empty sortLetters throws.
        for (int i = 0; i < getCount(); i++) {
            // 注意字母必须是大写
            String sortStr = contacts.get(i).sortLetters.toUpperCase(Locale.CHINESE);
            char firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first char as a number without upper-casing, so "C" gives 67.
        return contacts.get(position).sortLetters.charAt(0);
    }

    private boolean isSelected(SortModel contact) {
        return selectedList.contains(contact);
    }

    /**
     * Adds the row's contact when absent and removes it when present, using the model's equals.
     */
    public void toggleSelection(int position) {
        if (isSelected(contacts.get(position))) {
            removeSelected(position);
        } else {
            addSelected(position);
        }
    }

    private void addSelected(int position) {
        if (!selectedList.contains(contacts.get(position))) {
            selectedList.add(contacts.get(position));
        }
    }

    private void removeSelected(int position) {
        if (selectedList.contains(contacts.get(position))) {
            selectedList.remove(contacts.get(position));
        }
    }

    public List<SortModel> getSelectedContacts() {
        // Returns the live list, so a caller's changes alter the adapter's selection.
        return selectedList;
    }

}
