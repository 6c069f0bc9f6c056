/*
 * An overlay panel that lists devices in a vertical RecyclerView, with a header, a close button
 * and an add-device button. initialize sets the header font and the list's layout manager, creates
 * an empty adapter sized from a drawable, and adds a divider. addDevices replaces the adapter's
 * data and installs a click handler that turns a row position into a Device for the listener.
 * close hides the panel, and addDevice starts AddDeviceActivity.
 */
package com.melrolia.android.lilo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.activities.AddDeviceActivity_;
import com.melrolia.android.lilo.adapters.ProfileListAdapter;
import com.melrolia.android.lilo.enums.Font;
import com.melrolia.android.lilo.extra.DividerItemDecoration;
import com.melrolia.android.lilo.extra.ItemClickSupport;
import com.melrolia.android.lilo.managers.FontManager;
import com.melrolia.android.lilo.models.Device;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_list)
public class ProfileListView extends FrameLayout{

    @ViewById(R.id.tv_profiles)
    TextView profileView;

    @ViewById(R.id.btn_add_device)
    Button addDeviceButton;

    @ViewById(R.id.rv_profiles)
    RecyclerView profilesView;

    /**
     * Created in initialize, so addDevices must not be called before the view is inflated.
     */
    private ProfileListAdapter adapter;
    /**
     * Size of the placeholder profile photo at the display's density, handed to the adapter.
     */
    private int width, height;

    /**
     * Must be set before any row is clicked, because the click handler calls it directly.
     */
    private ProfileListListener profileListListener;

    public ProfileListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    @AfterViews
    void initialize(){
        Typeface typeface = FontManager.getInstance().getFont(getContext(), Font.SIMPLY_ROUNDED);
        if(typeface!=null){
            profileView.setTypeface(typeface);
        }
        // Lets the RecyclerView skip re-measuring itself when only its items change.
        profilesView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        profilesView.setLayoutManager(mLayoutManager);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Decoded only to read its size; the bitmap itself is not kept.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temp_profile_list_photo);
        width = bitmap.getScaledWidth(displayMetrics);
        height = bitmap.getScaledHeight(displayMetrics);

        // Starts with an empty list; note that the argument order is height, then width.
        adapter = new ProfileListAdapter(new ArrayList<Device>(), height, width);
        profilesView.setAdapter(adapter);
        profilesView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.shape_divider_profile));
    }

    @Click(R.id.ibtn_close)
    void close(){
        // GONE removes the panel from layout, so it takes no space until shown again.
        setVisibility(View.GONE);
    }

    @Click(R.id.btn_add_device)
    void addDevice(){
       AddDeviceActivity_.intent(getContext()).start();
    }

    /**
     * The click handler captures this list, so a position indexes into the list from the latest
     * call. For example, after addDevices([a, b]) a click on row 1 passes b.
     */
    public void addDevices(final List<Device> devices){
        adapter.setDevices(devices);
        adapter.notifyDataSetChanged();
        ItemClickSupport.addTo(profilesView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Assumes the position is within the list given to addDevices.
                        profileListListener.onItemClick(devices.get(position));
                    }
                });
    }

    public interface ProfileListListener{
        void onItemClick(Device device);
    }

    public void setProfileListener(ProfileListListener profileListListener){
        this.profileListListener = profileListListener;
    }
}
