package com.ralneria.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows (avatar and name) for a list sorted by initial letter. As a SectionIndexer it lets
 * the EaseSidebar jump to the first contact of a letter. The list is expected to be sorted by
 * initial already; the sections are rebuilt whenever the data set changes.
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {

    private final int res;
    private final LayoutInflater layoutInflater;
    private final List<String> sections = new ArrayList<>();
    /** first row of each section, same index as sections */
    private final List<Integer> sectionPositions = new ArrayList<>();

    public ContactAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
        this.res = resource;
        this.layoutInflater = LayoutInflater.from(context);
        buildSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(res, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_avatar);
            holder.name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = getItem(position);
        if (holder.name != null) {
            holder.name.setText(displayName(user));
        }
        if (holder.avatar != null) {
            GlideLoadUtils.glideLoadCirclePicture(getContext(), user.getAvatar(), holder.avatar);
        }
        return convertView;
    }

    private static String displayName(User user) {
        return user.getUsername() != null ? user.getUsername() : user.getNickname();
    }

    private void buildSections() {
        sections.clear();
        sectionPositions.clear();
        for (int i = 0; i < getCount(); i++) {
            String name = displayName(getItem(i));
            String letter = name == null ? "#" : EaseCommonUtils.getInitialLette(name);
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) {
            return 0;
        }
        int index = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
        return sectionPositions.get(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
