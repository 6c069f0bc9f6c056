/*
 * Lists device notifications in a RecyclerView, with one extra trailing row that holds a load-more
 * spinner. notifications is the full set and filteredNotifications is what is shown;
 * setNotifications replaces both, while the filter replaces only the shown one. Each row shows the
 * device photo with a colored border, the device name, the date, and a message built from the
 * notification type and payload, in bold while unread. A click marks the row read, refreshes it
 * and hands the holder to the Delegate. appendVoiceIcon and removeVoiceIcon flip a playing flag
 * that changes how a voice message reads.
 */
package com.melrolia.android.lilo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.models.DeviceNotification;
import com.melrolia.android.lilo.models.NotificationPayload;
import com.melrolia.android.lilo.views.NotificationItemView_;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceNotificationsAdapter extends RecyclerView.Adapter<DeviceNotificationsAdapter.ViewHolder> implements Filterable {
    private List<DeviceNotification> notifications;
    private List<DeviceNotification> filteredNotifications;
    private NotificationFilter mFilter = new NotificationFilter();
    /**
     * Drives only the spinner in the trailing row.
     */
    private boolean loading = false;
    private Delegate delegate;

    /**
     * View types: a notification row, or the single loader row at the end.
     */
    private static final int VIEW_TYPE_NOTIF = 0;
    private static final int VIEW_TYPE_LOADER = 1;


    public interface Delegate {
        void onNotificationClicked(ViewHolder viewHolder);
    }

    public DeviceNotificationsAdapter(List<DeviceNotification> items, Delegate delegate) {
        notifications = items;
        // Both fields start as the same list object and stay so until a filter result is
        // published.
        filteredNotifications = items;
        this.delegate = delegate;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Drops any active filter by pointing the shown list back at the full one. It sends no
     * notification of its own.
     */
    public void setNotifications(List<DeviceNotification> items) {
        notifications = items;
        filteredNotifications = items;
    }

    @Override
    public int getItemCount() {

        // One row more than the shown list holds; with 3 notifications the count is 4, and
        // position 3 is the loader.
        return filteredNotifications.size() + 1;
    }

    @Override
    public void onBindViewHolder(DeviceNotificationsAdapter.ViewHolder viewHolder, int position) {

        // Stores the current position so the delegate and the voice-icon methods can tell which
        // shown row the holder is on.
        viewHolder.setOrder(position);
        // The last position is always the loader row, matching getItemViewType.
        if (position == filteredNotifications.size()) {
            if (viewHolder.vProgress != null) {

                // INVISIBLE rather than GONE keeps the row's height while the spinner is hidden.
                viewHolder.vProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            final DeviceNotification notification = filteredNotifications.get(position);
            // A null or empty image link falls back to a bundled drawable.
            if (notification.getDevice().getImageLink() != null && !notification.getDevice().getImageLink().isEmpty()) {
                Glide.with(viewHolder.vPhoto.getContext())
                        .asBitmap()
                        .load(notification.getDevice().getImageLink())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(viewHolder.vPhoto);
            } else {
                Glide.with(viewHolder.vPhoto.getContext())
                        .asBitmap()
                        .load(R.drawable.temp_profile_pic2)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(viewHolder.vPhoto);
            }

            if (notification.getDevice().getDeviceColor() != null) {
                int color = notification.getDevice().getDeviceColor().getColor();
                viewHolder.vPhoto.setBorderColor(color);
            }

            viewHolder.vName.setText(notification.getDevice().getName());

            // The holder keeps the bound notification so the delegate can read it on click.
            viewHolder.notification = notification;

            // Unread rows show the message and date in bold; read rows are reset to normal, so a
            // recycled holder does not keep the bold style.
            if (notification.isUnread()) {
                viewHolder.vMessage.setTypeface(null, Typeface.BOLD);
                viewHolder.vDate.setTypeface(null, Typeface.BOLD);

            } else {
                viewHolder.vMessage.setTypeface(null, Typeface.NORMAL);
                viewHolder.vDate.setTypeface(null, Typeface.NORMAL);

            }

            // Hex of the name color without the alpha byte
            String colorHex = String.format("%X",
                    viewHolder.itemView.getContext().getResources().getColor(R.color.notif_name))
                    .substring(2);

            NotificationPayload payload = notification.getNotification().getPayload();
            // Rows with no payload show no date, message or picture and take no click; the else
            // clears what a recycled holder still shows from its previous row.
            if (payload != null) {

                // Formats the creation date with an abbreviated month and a 12-hour clock with
                // AM/PM, in the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
                viewHolder.vDate.setText(dateFormat.format(notification.getNotification().getCreateDate()));

                String deviceName = notification.getDevice().getName();
                String body;

                String voiceText;
                Context context = viewHolder.itemView.getContext();
                // Hidden first on every bind; only a PIC notification with a non-empty URL makes
                // it visible again.
                viewHolder.vRcvdPhoto.setVisibility(View.GONE);
                switch (notification.getNotification().getType()) {
                    case SOS:
                        body = context.getString(R.string.sos_notif_list);
                        break;
                    case VOICE:
                        voiceText = context.getString(R.string.voice_notif_list);
                        // A playing voice message has its text wrapped in a voice_unicode format
                        // string. Builds above LOLLIPOP use one variant and older builds use the
                        // lollipop variant.
                        if (notification.isPlaying()) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                body = String.format(context.getString(R.string.voice_unicode), voiceText);
                            } else {
                                body = String.format(context.getString(R.string.voice_unicode_lollipop), voiceText);
                            }
                        } else {
                            body = voiceText;
                        }
                        break;
                    case GEOIN:
                        body = String.format(context.getString(R.string.geoin_notif_list), payload.getName());
                        break;
                    case GEOUT:
                        body = String.format(context.getString(R.string.geoout_notif_list), payload.getName());
                        break;
                    case LOWBATT:
                        // With no battery value, the older low-battery text without a number is
                        // used.
                        if (payload != null && payload.getBatt() != null && !payload.getBatt().isEmpty()) {
                            body = String.format(context.getString(R.string.lowbatt_notif_list), payload.getBatt());
                        } else {
                            body = context.getString(R.string.lowbatt_old_notif_list);
                        }
                        break;
                    case REJECT:
                        body = "Rejected: " + payload.getNumber();
                        break;
                    case FOLLOW:
                        body = String.format(context.getString(R.string.follow_notif_list), payload.getName());
                        break;
                    case SMS:
                        body = String.format(context.getString(R.string.sms_notif_list),
                                TextUtils.htmlEncode(String.valueOf(payload.getSmsSender())), TextUtils.htmlEncode(String.valueOf(payload.getSms())));
                        break;
                    case PIC:
                        body = String.format(context.getString(R.string.pic_notif_list));
                        if (!TextUtils.isEmpty(payload.getPicUrl())) {
                            viewHolder.vRcvdPhoto.setVisibility(View.VISIBLE);
                            Glide.with(viewHolder.vRcvdPhoto.getContext())
                                    .asBitmap()
                                    .load(payload.getPicUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(viewHolder.vRcvdPhoto);
                        }
                        break;
                    default:
                        body = "";
                        break;
                }

                // The device name is shown bold in the name color, followed by the type-specific
                // body text. Outside text (the name, an SMS and its sender) is escaped before parsing.
                Spanned span = Html.fromHtml(String.format("<font color=\"#%1$s\"><b>%2$s</b></font> %3$s", colorHex, TextUtils.htmlEncode(String.valueOf(deviceName)), body));
                viewHolder.vMessage.setText(span);

                // The listener captures position at bind time. It marks the notification read,
                // asks for that row to be redrawn, and then calls the delegate.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notification.setUnread(false);
                        notifyItemChanged(position);
                        delegate.onNotificationClicked(viewHolder);
                    }
                });
            } else {
                viewHolder.vDate.setText(null);
                viewHolder.vMessage.setText(null);
                viewHolder.vRcvdPhoto.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(null);
            }


        }
    }

    @Override
    public DeviceNotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // The view type is also passed as the holder's initial order until setOrder runs on
        // bind.
        if (viewType == VIEW_TYPE_LOADER) {
            // The loader layout is inflated against the parent for its layout params but not
            // attached.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_loading_more, viewGroup, false);
        } else {
            view = NotificationItemView_.build(viewGroup.getContext());
        }

        return new DeviceNotificationsAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount and onBindViewHolder: only the index equal to the shown
        // list's size is the loader.
        if (position == filteredNotifications.size()) {
            return VIEW_TYPE_LOADER;
        }
        return VIEW_TYPE_NOTIF;
    }

    /**
     * Refreshes only the trailing loader row, whose index is the shown list's size.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyItemChanged(filteredNotifications.size());
    }

    /**
     * order is a position in the shown list, as recorded by setOrder, not an index into the full
     * list.
     */
    public void appendVoiceIcon(int order) {
        filteredNotifications.get(order).setPlaying(true);
        notifyItemChanged(order);
    }

    public void removeVoiceIcon(int order) {
        filteredNotifications.get(order).setPlaying(false);
        notifyItemChanged(order);
    }

    /**
     * Keeps the rows whose sender id contains the constraint. Android runs performFiltering off
     * the main thread and publishResults on it.
     */
    private class NotificationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint shows the full list itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = notifications;
                results.count = notifications.size();
            } else {

                List<DeviceNotification> filterResults = new ArrayList<DeviceNotification>();
                for (DeviceNotification notification : notifications) {
                    // The match is a case-sensitive substring test on the sender id.
                    if (notification.getNotification().getSenderId().contains(constraint)) {
                        filterResults.add(notification);
                    }
                }

                results.values = filterResults;
                results.count = filterResults.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the shown list, then redraws every row, including the loader row.
            filteredNotifications = (ArrayList) results.values;

            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row position of the holder. It starts as the view type and is then overwritten by
         * setOrder on every bind.
         */
        int order;
        protected CircleImageView vPhoto;
        protected TextView vName;
        protected TextView vDate;
        protected TextView vMessage;
        protected ProgressBar vProgress;
        protected ImageView vRcvdPhoto;
        public DeviceNotification notification;

        public ViewHolder(View view, int order) {
            super(view);

            this.order = order;

            vPhoto = view.findViewById(R.id.iv_photo);
            vName = view.findViewById(R.id.tv_device_name);
            vDate = view.findViewById(R.id.tv_date);
            vMessage = view.findViewById(R.id.tv_message);
            vProgress = view.findViewById(R.id.pb_loadmore);
            vRcvdPhoto = view.findViewById(R.id.iv_rcvd_image);
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
