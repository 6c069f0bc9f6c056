/*
 * Shows contacts with a name and mobile number per row. The name of an SOS contact gets a
 * localized suffix appended.
 */
package com.melrolia.android.lilo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.models.Contact;
import com.melrolia.android.lilo.views.ContactItemView;
import com.melrolia.android.lilo.views.ContactItemView_;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private List<Contact> contacts;

    public ContactsAdapter(List<Contact> items) {
        contacts = items;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setContacts(List<Contact> items) {
        contacts = items;
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.ViewHolder viewHolder, int position) {
        Contact contact = contacts.get(position);
        // SOS contacts get the lbl_suffix_sos_contact string after a space. Other contacts show
        // the bare name, which also clears the suffix left on a recycled holder.
        if (contact.isSosContact()) {
            viewHolder.vName.setText(contact.getName() + " " + viewHolder.vName.getContext().getString(R.string.lbl_suffix_sos_contact));
        } else {
            viewHolder.vName.setText(contact.getName());
        }

        viewHolder.vNumber.setText(contact.getMobileNumber());
    }

    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ContactItemView view = ContactItemView_.build(viewGroup.getContext());
        return new ContactsAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes from the current list, so that list must not be null when the
        // RecyclerView asks for it.
        return contacts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView vName;
        protected TextView vNumber;

        public ViewHolder(View view) {
            super(view);
            vName = view.findViewById(R.id.tv_profile_name);
            vNumber = view.findViewById(R.id.tv_contact_no);
        }
    }
}
