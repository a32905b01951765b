/*
 * Lists a product's attachments from its arguments. It fills a ListView through
 * DownloadAttachmentAdapter and then stretches the list to the height of all its rows.
 */
package com.jalberio.prestashopgenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.customs.DownloadAttachmentAdapter;
import com.jalberio.prestashopgenericapp.models.product.Product_attachments;

import java.util.ArrayList;

/**
 * The product's downloadable files, one row each with its Download button.
 */
public class AttachmentsFragment extends Fragment {
    /**
     * Static, so it holds the most recently attached host, shared by every instance; the adapter
     * and the font helper get it.
     */
    private static FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AttachmentsFragment.activity = (FragmentActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachments, container, false);

        // This is an unchecked cast: the "productAttachment" argument must be an ArrayList of
        // Product_attachments, or a ClassCastException follows when it is read.
        ArrayList<Product_attachments> attachments = (ArrayList<Product_attachments>) getArguments().getSerializable("productAttachment");

        TextView headingView = (TextView) view.findViewById(R.id.textViewAttachmentsHeading);
        ListView listView = (ListView) view.findViewById(R.id.listViewAttachments);
        headingView.setText(getArguments().getString("headingFragment"));
        CommonHelper.applyRegularFont(activity, headingView);

        // The adapter is set before the height is computed, because the measurement walks the rows
        // the adapter supplies.
        listView.setAdapter(new DownloadAttachmentAdapter(activity, R.layout.item_download, attachments));
        // The list sits inside the product page's ScrollView, so it is given the height of all
        // its rows.
        CheckoutShippingFragment.setListViewHeightToContent(listView);

        return view;
    }
}
