/*
 * Extends the device-profile edit screen with its runtime wiring. onCreate fetches the shared
 * manager instances and reads the deviceId and fromAddDevice extras before the parent's onCreate
 * runs. It then sets the layout, which fires onViewChanged to look up every view, attach click
 * handlers and finally call initialize(). Photo upload and display are posted to the UI thread,
 * while the photo update runs on a background executor. Event-bus handlers are redeclared here
 * with @Subscribe and pass straight through to the parent, and the nested IntentBuilder_ puts the
 * same two extras into the launching Intent.
 */
package com.melrolia.android.lilo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.hbb20.CountryCodePicker;
import com.squareup.otto.Subscribe;
import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.managers.APIManager_;
import com.melrolia.android.lilo.managers.DataManager_;
import com.melrolia.android.lilo.managers.EventsManager;
import com.melrolia.android.lilo.managers.NetworkManager_;
import com.melrolia.android.lilo.managers.OttoBus_;
import com.melrolia.android.lilo.managers.ProgressDialogHelper_;
import com.melrolia.android.lilo.views.ClearableEditTextView;
import com.melrolia.android.lilo.views.SwatchView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditDeviceProfileActivity_
    extends EditDeviceProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys of the Intent extras; injectExtras_ and the IntentBuilder_ setters spell out the same
     * literal strings, so a change here must be made in those places too.
     */
    public final static String DEVICE_ID_EXTRA = "deviceId";
    public final static String FROM_ADD_DEVICE_EXTRA = "fromAddDevice";
    /**
     * Holds this activity as a view-changed listener once init_ registers it, and is notified
     * after every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier the current one is what makes the registration inside init_ land in
        // onViewChangedNotifier_; the previous notifier is put back right after the parent's
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Managers and extras are set before super.onCreate so the parent's onCreate can use them;
        // view fields are still null at that point, because views are only bound by the
        // setContentView call below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout last; the override below notifies the listener, which binds the views
        // and runs initialize().
        setContentView(R.layout.activity_edit_device_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier resolve views through the activity's own findViewById.
        return findViewById(id);
    }

    /**
     * Each manager comes from a getInstance_ call that takes this activity as context;
     * injectExtras_ then copies any launch extras into the fields.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = APIManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        dialogHelper = ProgressDialogHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all view fields and reruns initialize(), so a second
        // setContentView call initializes the screen again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching this screen; the returned builder's deviceId and fromAddDevice
     * setters fill the extras read on creation.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id, so each listener below is attached
        // only to a view that was found.
        titleView = hasViews.internalFindViewById(R.id.tv_title);
        deviceNameView = hasViews.internalFindViewById(R.id.tv_name);
        deviceNameEditTextView = hasViews.internalFindViewById(R.id.cet_name);
        mobileView = hasViews.internalFindViewById(R.id.tv_mobile);
        mobileEditTextView = hasViews.internalFindViewById(R.id.cet_mobile);
        emergencyView = hasViews.internalFindViewById(R.id.tv_emergency);
        sosNameView = hasViews.internalFindViewById(R.id.tv_sos_name);
        sosNameEditTextView = hasViews.internalFindViewById(R.id.cet_sos_name);
        sosNumberView = hasViews.internalFindViewById(R.id.tv_sos_number);
        sosNumberEditTextView = hasViews.internalFindViewById(R.id.cet_sos_number);
        imeiNumberView = hasViews.internalFindViewById(R.id.tv_imei_number);
        imeiSafetyView = hasViews.internalFindViewById(R.id.tv_imei_safety);
        saveButton = hasViews.internalFindViewById(R.id.btn_save);
        photoView = hasViews.internalFindViewById(R.id.iv_photo);
        photoButton = hasViews.internalFindViewById(R.id.ibtn_select_photo);
        swatch1 = hasViews.internalFindViewById(R.id.sv_swatch1);
        swatch2 = hasViews.internalFindViewById(R.id.sv_swatch2);
        swatch3 = hasViews.internalFindViewById(R.id.sv_swatch3);
        swatch4 = hasViews.internalFindViewById(R.id.sv_swatch4);
        swatch5 = hasViews.internalFindViewById(R.id.sv_swatch5);
        swatch6 = hasViews.internalFindViewById(R.id.sv_swatch6);
        swatch7 = hasViews.internalFindViewById(R.id.sv_swatch7);
        swatch8 = hasViews.internalFindViewById(R.id.sv_swatch8);
        swatch9 = hasViews.internalFindViewById(R.id.sv_swatch9);
        deviceOwnersButton = hasViews.internalFindViewById(R.id.btn_device_owners);
        deleteButton = hasViews.internalFindViewById(R.id.btn_delete_device);
        pickerMobile = hasViews.internalFindViewById(R.id.ccp_mobile);
        pickerSos = hasViews.internalFindViewById(R.id.ccp_sos_number);
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        // iv_photo is looked up a second time as a plain View so it can take its own click
        // handler.
        View view_iv_photo = hasViews.internalFindViewById(R.id.iv_photo);
        if (view_ibtn_back!= null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        // All nine swatches share swatchClick, which receives the tapped view as its argument.
        if (swatch1 != null) {
            swatch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch2 != null) {
            swatch2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch3 != null) {
            swatch3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch4 != null) {
            swatch4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch5 != null) {
            swatch5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch6 != null) {
            swatch6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch7 != null) {
            swatch7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch8 != null) {
            swatch8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (swatch9 != null) {
            swatch9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swatchClick(view);
                }
            });
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save();
                }
            });
        }
        if (deviceOwnersButton != null) {
            deviceOwnersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeviceOwners();
                }
            });
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDevice();
                }
            });
        }
        if (photoButton != null) {
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhoto();
                }
            });
        }
        // The photo itself and the photo button both start the same photo selection.
        if (view_iv_photo != null) {
            view_iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhoto();
                }
            });
        }
        // initialize() is called only after every view field and click listener above is in place,
        // so the views bound here are available to it.
        initialize();
    }

    /**
     * Only keys that are present overwrite the fields, and null extras change nothing; for
     * example, a fromAddDevice of true from an earlier intent stays true if the new intent lacks
     * that key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("deviceId")) {
                deviceId = extras_.getString("deviceId");
            }
            if (extras_.containsKey("fromAddDevice")) {
                fromAddDevice = extras_.getBoolean("fromAddDevice");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps deviceId and fromAddDevice in step with the intent that
        // replaced the launching one.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 goes to onRequestCameraActivityResult and 1 to
        // onRequestPickImageActivityResult; any other code gets only the parent's handling.
        switch (requestCode) {
            case  2 :
                onRequestCameraActivityResult(resultCode, data);
                break;
            case  1 :
                onRequestPickImageActivityResult(resultCode, data);
                break;
        }
    }

    @Override
    public void uploadDevicePhoto(final byte[] photo) {
        // The parent's upload is handed to the UI thread executor as a task with no delay and an
        // empty id, so a caller on any thread reaches the parent's code on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditDeviceProfileActivity_.super.uploadDevicePhoto(photo);
            }
        }, 0L);
    }

    @Override
    void setDevicePhoto() {
        // Same UI-thread hand-off as uploadDevicePhoto, here for the parent's setDevicePhoto.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditDeviceProfileActivity_.super.setDevicePhoto();
            }
        }, 0L);
    }

    @Override
    void updateDevicePhoto() {
        // The parent's updateDevicePhoto runs on the background executor, so this call returns
        // before the work finishes and that work must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditDeviceProfileActivity_.super.updateDevicePhoto();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onGetUser(EventsManager.GetUserEvent message) {
        super.onGetUser(message);
    }

    @Subscribe
    @Override
    public void onUpdateDevice(EventsManager.AddDeviceEvent event) {
        super.onUpdateDevice(event);
    }

    @Subscribe
    @Override
    public void onSetDeviceMobileNumber(EventsManager.SetDeviceMobileNumberEvent event) {
        super.onSetDeviceMobileNumber(event);
    }

    @Subscribe
    @Override
    public void onDeviceOwnersReceived(EventsManager.GetDeviceOwnersEvent event) {
        super.onDeviceOwnersReceived(event);
    }

    @Subscribe
    @Override
    public void onUploadDevicePhoto(EventsManager.UploadDevicePhotoEvent event) {
        super.onUploadDevicePhoto(event);
    }

    @Subscribe
    @Override
    public void onDeleteDevice(EventsManager.DeleteDeviceEvent event) {
        super.onDeleteDevice(event);
    }

    /**
     * Builds the Intent for this activity; the fragment constructors take their context from
     * whatever fragment.getActivity() returns at construction time.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditDeviceProfileActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditDeviceProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditDeviceProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditDeviceProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under the same "deviceId" key that injectExtras_ reads on the started
         * activity.
         */
        public EditDeviceProfileActivity_.IntentBuilder_ deviceId(String deviceId) {
            return super.extra("deviceId", deviceId);
        }

        public EditDeviceProfileActivity_.IntentBuilder_ fromAddDevice(boolean fromAddDevice) {
            return super.extra("fromAddDevice", fromAddDevice);
        }

    }

}
