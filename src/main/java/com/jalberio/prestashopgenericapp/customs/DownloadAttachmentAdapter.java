/*
 * Binds a list of product attachments to rows that show the file name, the description and a
 * download button labelled with the file size. getView inflates a row once and keeps its views in
 * a holder stored as the view's tag. On every call it rebinds the texts and click listeners, so a
 * recycled row never keeps another attachment's data. A download click gets the system
 * DownloadManager, queues the attachment's link with a notification, and registers the completion
 * receiver built in that getView call. The receiver removes itself on the first completion
 * broadcast it gets. The open button gets an empty listener.
 */
package com.jalberio.prestashopgenericapp.customs;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalberio.prestashopgenericapp.R;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.classes.GlobalClass;
import com.jalberio.prestashopgenericapp.models.product.Product_attachments;

import java.util.List;

public class DownloadAttachmentAdapter extends ArrayAdapter<Product_attachments> {


    private Context context;
    private List<Product_attachments> attachments;
    /**
     * Holds the holder of the row bound most recently; getView sets it before each use, so nothing
     * carried over between calls is read.
     */
    private DownloadViewHolder viewHolder = null;
    private LayoutInflater inflater;
    private GlobalClass globalApp;
    DownloadManager downloadManager;


    public DownloadAttachmentAdapter(Context context, int resource, List<Product_attachments> attachments) {
        super(context, resource, attachments);

        this.context = context;
        this.attachments = attachments;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalApp = (GlobalClass) getContext().getApplicationContext();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new receiver is built on every getView call, registered when a download is queued and
        // unregistered once a download completes; the download id it reads is not used anywhere.
        final BroadcastReceiver onComplete= new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // The receiver unregisters itself through the adapter's context, the same one
                    // it was registered with when the button was clicked.
                    context.unregisterReceiver(this);
                }
            }
        };

        if (convertView == null) {
            viewHolder = new DownloadViewHolder();
            convertView = inflater.inflate(R.layout.item_download, parent, false);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.textViewDownloadDescription);
            viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.textViewDownloadFileName);
            viewHolder.downloadButton = (Button) convertView.findViewById(R.id.buttonDownloadFile);
            viewHolder.openButton = (Button)convertView.findViewById(R.id.buttonOpenFile);
            convertView.setTag(viewHolder);
            // Applied only when a row is inflated, not each time a recycled row is rebound.
            CommonHelper.animateView(viewHolder.downloadButton);
            CommonHelper.animateView(viewHolder.openButton);
        } else {
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }

        // An empty field is hidden and a filled one shown again, as a recycled row may have
        // hidden it. getDisplay_name() must not return null here.
        if( !attachments.get(position).getDisplay_name().isEmpty() )
        {
            viewHolder.fileNameView.setText(attachments.get(position).getDisplay_name());
            viewHolder.fileNameView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.fileNameView.setVisibility(View.GONE);
        }
        if( !attachments.get(position).getDescription().isEmpty() )
        {
            viewHolder.descriptionView.setText(attachments.get(position).getDescription());
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.descriptionView.setVisibility(View.GONE);
        }

        // The size is shown as the model gives it: a size of "1.2 MB" with a localized label of
        // "Download" gives "Download ( 1.2 MB ) ".
        viewHolder.downloadButton.setText(CommonHelper.getLocalizedString(context, R.string.app_text_download)+" ( "+attachments.get(position).getFile_size() +" ) ");
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // DownloadManager.Request rejects a URI whose scheme is not http or https with
                // IllegalArgumentException, which would be thrown here inside the click handler.
                Uri uri = Uri.parse(attachments.get(position).getDownload_link());

                DownloadManager.Request request = new DownloadManager.Request(uri);
                // VISIBILITY_VISIBLE shows a notification while the download runs and removes it
                // when it finishes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                downloadManager.enqueue(request);
                // Registered after enqueue; each click registers the receiver object built for
                // this row's getView call.
                context.registerReceiver(onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        });

        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        return convertView;
    }

    private class DownloadViewHolder {
        TextView fileNameView;
        TextView descriptionView;
        Button downloadButton;
        Button openButton;
    }
}
