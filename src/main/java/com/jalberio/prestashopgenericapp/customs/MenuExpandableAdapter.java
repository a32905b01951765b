/*
 * Feeds an expandable menu list whose groups are NavItems; each group's children are looked up in
 * childMap by the group's name. Group and child ids are plain positions. getGroupView chooses the
 * borders, the background, the header text and the expand indicator by comparing the trimmed
 * header title, ignoring case, with localized strings, so those decorations follow the string
 * resources rather than a field of the item. getChildView shows the language selector image beside
 * the child whose id matches the saved language code.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.MainActivity;
import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;

import java.util.HashMap;
import java.util.List;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MainActivity.NavItem> groups;
    /**
     * Every group's name must be a key here: getChild, getChildrenCount and getChildView use the
     * lookup result without a null check, so a missing key throws NullPointerException.
     */
    private HashMap<String, List<MainActivity.NavItem>> childMap;
    private GlobalClass globalApp;

    public MenuExpandableAdapter(Context context, Context appContext, List<MainActivity.NavItem> groups,
                                 HashMap<String, List<MainActivity.NavItem>> children) {
        this.context = context;
        this.groups = groups;
        this.childMap = children;
        // appContext must be the GlobalClass application object; it is read only for the login
        // state in getGroupView.
        this.globalApp = (GlobalClass) appContext;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the child's name, not the NavItem; getChildView casts the result to String.
        return childMap.get(groups.get(groupPosition).getName()).get(childPosititon).getName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        // The id, not the name, is what gets matched against the saved language code.
        final String childId = childMap.get(groups.get(groupPosition).getName()).get(childPosition).getId();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means layout attributes on the row's root that need a
            // parent are not applied.
            convertView = infalInflater.inflate(R.layout.expandable_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewLanguageSelector);
        // Mark the currently selected language
        if(childId.equalsIgnoreCase(AppPreferences.getLanguageCode(context)))
        {
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        txtListChild.setText(childText);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX.
        txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._10sdp));
        CommonHelper.applyRegularFont(context, txtListChild);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groups.get(groupPosition).getName()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's name, which is also the key into childMap.
        return groups.get(groupPosition).getName();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        View belowBorder = convertView.findViewById(R.id.viewBelowHorizontalLine);
        View aboveHorizontalLine = convertView.findViewById(R.id.viewAboveHorizontalLine);
        LinearLayout padding_layout = (LinearLayout) convertView.findViewById(R.id.linearLayoutGroup);
        // Only the group whose title equals the localized contact text gets the line above it;
        // every other header sets it to GONE, since views are recycled.
        if(headerTitle.toString().trim()
                .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_contact)))
        {
            aboveHorizontalLine.setVisibility(View.VISIBLE);
        }
        else
        {
            aboveHorizontalLine.setVisibility(View.GONE);
        }

        // When logged in, the border below goes under the account group and the login group is
        // relabelled; when logged out, the border goes under the home group.
        if (globalApp.isLoggedIn()) {

            if(headerTitle.toString().trim()
                    .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_account)))
            {
                belowBorder.setVisibility(View.VISIBLE);
            }
            else
            {
                belowBorder.setVisibility(View.GONE);
            }

            if(headerTitle.toString().trim()
                    .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_login)))
            {
                // The title set at the end of the method becomes Logout.
                headerTitle = CommonHelper.getLocalizedString(context, R.string.app_text_logout);
            }
        }
        else
        {
            if(headerTitle.toString().trim()
                    .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_home)))
            {
                belowBorder.setVisibility(View.VISIBLE);
            }
            else
            {
                belowBorder.setVisibility(View.GONE);
            }
        }


        lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen._11sdp));
        CommonHelper.applyRegularFont(context, lblListHeader);

        //      Set the color of the category and language groups to grey
        if(headerTitle.toString().trim()
                .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_category))
                || headerTitle.toString().trim()
                .equalsIgnoreCase(CommonHelper.getLocalizedString(context, R.string.app_text_languages)))
        {
            padding_layout.setBackgroundResource(R.color.light_gary);
        }
        else
        {
            // White is set explicitly so that a recycled header does not keep the grey of another
            // group.
            padding_layout.setBackgroundResource(R.color.white);
        }
        ImageView indicator = (ImageView) convertView.findViewById(R.id.imageViewIndicator);

        // Groups with no children show no indicator; the others show it pointing up when expanded
        // and down when collapsed, each branch setting visibility for recycled views.
        if(getChildrenCount(groupPosition) <= 0)
            indicator.setVisibility(View.GONE);
        else
        {
            indicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_up_grey600_24dp));
            } else {
                indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_down_grey600_24dp));
            }

        }

        // headerTitle may by now hold the logout text rather than the group's name.
        String headerString = headerTitle.toString();
        // Group names can arrive with HTML-escaped ampersands, for example "Shoes &amp; Bags"
        // becomes "Shoes & Bags".
        headerString = headerString.replace("&amp;", "&");
        lblListHeader.setText(headerString);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change whenever the lists change, so they are not reported as
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Every child is selectable, so the list delivers clicks on any child.
        return true;
    }
}
