/*
 * Toggles the favorite star of the contact details screen. It reads ContactDetails.isFavorite,
 * shows the opposite star image, stores the new state for ContactDetails.contactId through
 * setFavorite, then flips the flag so the next click reverses it. Errors are reported, not thrown.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

final public class ContactDetailsStarClickListener implements View.OnClickListener {
   @Override public void onClick(final View view) {
      try {
         if(ContactDetails.isFavorite) {
            ContactDetails.favoriteButton.setImageResource(R.drawable.btn_star_off_normal_holo_light);
            AppCore.getInstance().setFavorite(ContactDetails.contactId, false);
         } else {
            ContactDetails.favoriteButton.setImageResource(R.drawable.btn_star_on_normal_holo_light);
            AppCore.getInstance().setFavorite(ContactDetails.contactId, true);
         }
         ContactDetails.isFavorite = ! ContactDetails.isFavorite;
      } catch (Throwable th) {
         AppCore.getInstance().reportException(3, "contactdetails setOnClickListenerA", th);
      }
   }
}
