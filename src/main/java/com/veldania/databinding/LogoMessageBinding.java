/*
 * Wraps an inflated layout whose root must be a RelativeLayout, binding a logo image and a message
 * text. bind checks iv_logo, then tv_msg, and returns an instance only when both exist.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veldania.R;

public final class LogoMessageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView messageText;

  private LogoMessageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView logoImage,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.messageText = messageText;
  }

  @NonNull
  public static LogoMessageBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.iv_logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; the cast throws ClassCastException instead of the
      // missing-view error if the root has another type.
      return new LogoMessageBinding((RelativeLayout) rootView, logoImage, messageText);
    }
    // id still holds the failed lookup's ID, for example R.id.tv_msg when only the text is absent,
    // and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
