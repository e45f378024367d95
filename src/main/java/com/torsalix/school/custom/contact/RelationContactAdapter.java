/*
 * Backs a ListView of relatives grouped by first sort letter, with each row titled name + "的" +
 * relationname and showing the phone field. SectionIndexer logic decides which row shows its
 * letter header. Tapping a row only selects it: the shared selectedContact field decides which
 * single row shows dial and message icons, and those icons act on that contact. selectedList is a
 * separate multi-selection, changed by toggleSelection.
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
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class RelationContactAdapter extends BaseAdapter implements SectionIndexer{
    LayoutInflater inflater;

    private List<SortModel> contacts;
    private List<SortModel> selectedList;
    private Context context;

    /**
     * A null list becomes empty so counting and binding never see null; a non-null list is kept by
     * reference.
     */
    public RelationContactAdapter(Context context, List<SortModel> contacts) {
        this.context = context;
        this.selectedList = new ArrayList<>();
        if (contacts == null) {
            this.contacts = new ArrayList<>();
        } else {
            this.contacts = contacts;
        }
    }

    /**
     * Redraws after swapping the list; selectedContact is kept and still decides which row shows
     * its icons.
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
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * The last tapped contact for every row; it is null until the first tap.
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

        // Reattached on every bind; it reads selectedContact at click time, which is the contact
        // of the only row whose icons are visible.
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(selectedContact.phone)){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+selectedContact.phone));
                    context.startActivity(intent);
                }else {
                    CommonUtil.showToast(context, "联系方式不存在或不是有效的号码");
                }
            }
        });

        holder.messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(selectedContact.phone)){
                    // ACTION_SENDTO with an smsto URI and an empty sms_body opens a blank message
                    // to that number.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+selectedContact.phone));
                    intent.putExtra("sms_body", "");
                    context.startActivity(intent);
                }else {
                    CommonUtil.showToast(context, "联系方式不存在或不是有效的号码");
                }
            }
        });
        // Matches on name rather than any id, plus phone after trimToEmpty. Two entries with the
        // same name and phone both show icons. Both branches set visibility because rows are
        // recycled.
        if (selectedContact!=null && selectedContact.name.equals(contacts.get(i).name) && StringUtils.trimToEmpty(selectedContact.phone).equals(contacts.get(i).phone)){
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.messageIcon.setVisibility(View.VISIBLE);
        }else {
            holder.phoneIcon.setVisibility(View.GONE);
            holder.messageIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike a chat-opening list, the tap only moves the selection; the redraw shows
                // icons on this row and hides them elsewhere.
                selectedContact = contacts.get(i);
                notifyDataSetChanged();
            }
        });
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(i);
        //如果当前位置==该分类首字母的Char的位置 ，则认为是第一次出现
        if(i == getPositionForSection(section)){
            // Reached only by the first row whose letter gives this section. With sortLetters A,
            // A, C, rows 0 and 2 show headers and row 1 does not.
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(contact.sortLetters);
        }else{
            holder.catalogView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(contacts.get(i).pic)){
            holder.headView.setImageResource(R.mipmap.icon_head_default);
        }else {
            ImageLoader.getInstance().displayImage(contacts.get(i).pic, holder.headView, MyApplication.createDisplayOptions(R.mipmap.icon_head_default));
        }

        holder.nameView.setText(contacts.get(i).name + "的" + contacts.get(i).relationname);
        holder.phoneView.setText(contacts.get(i).phone);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose upper-cased first sort letter has the given char code, or
        // -1. sortLetters must be non-null and non-empty.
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
        // Returns the first char's code as stored, with no upper-casing; for example "D" gives 68.
        return contacts.get(position).sortLetters.charAt(0);
    }

    private boolean isSelected(SortModel contact) {
        return selectedList.contains(contact);
    }

    /**
     * Flips the row's membership in selectedList, keeping each contact at most once as judged by
     * the model's equals.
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
        // Returns the live list rather than a copy.
        return selectedList;
    }


    public static class ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public TextView phoneView;
        public ImageView phoneIcon;
        public ImageView messageIcon;
        public TextView catalogView;
    }
}
