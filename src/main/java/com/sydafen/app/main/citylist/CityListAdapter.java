/*
 * A NameListAdapter subclass whose bindView fills each row's city-name text view with the item's
 * display name.
 */
package com.sydafen.app.main.citylist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydafen.app.R;
import com.sydafen.app.widget.namelist.ContactItem;
import com.sydafen.app.widget.namelist.NameListAdapter;

import java.util.List;

public class CityListAdapter extends NameListAdapter
{
  public CityListAdapter(Context context, int textViewResourceId,
                           List<ContactItem> contacts)
  {
    super(context, textViewResourceId, contacts);
  }

  @Override
  public void bindView(View view, ContactItem mContact,int position) {
    TextView nameView = (TextView) view.findViewById(R.id.infoRowContainer).findViewById(R.id.cityName);
    nameView.setText(mContact.getDisplayName());
  }

}
