/*
 * Builds a framed dialog view. It inflates the shared dialog layout into itself, wires the close
 * button, fills in the title and icon, and exposes a content container that subclasses fill
 * through addToContent. Construction reports a screen view to the activity's analytics tracker.
 * The owner hears about closing and data changes only through a DialogCallback set with
 * setCallback. Without one, closing only clears the tracker's screen name and refreshMain does
 * nothing.
 */
package com.fenvono.footballers.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvono.footballers.R;
import com.fenvono.footballers.global.GameActivity;
import com.google.android.gms.analytics.HitBuilders;

public class GameDialog extends FrameLayout {

  public GameActivity DialogActivity;

  private FrameLayout Dialog;
  private LinearLayout Content;
  private TextView Title;

  private DialogCallback Callback;

  public GameDialog(Context context, String Title, int Res_Icon) {
    super(context);
      // The context must be a GameActivity, or this cast throws ClassCastException.
      DialogActivity = (GameActivity) context;

    initialize(Title);
    setIcon(Res_Icon);
  }

  public GameDialog(Context context, String Title) {
    super(context);
      DialogActivity = (GameActivity) context;

    initialize(Title);
  }

  public void hideIcon() {
    ImageView Icon = (ImageView) Dialog.findViewById(R.id.icon);
    if (Icon != null) Icon.setVisibility(GONE);
  }

  public void showIcon() {
    ImageView Icon = (ImageView) Dialog.findViewById(R.id.icon);
    if (Icon != null) Icon.setVisibility(VISIBLE);
  }

  public void setCallback(DialogCallback Callback) {
    this.Callback = Callback;
  }

  /**
   * Closing works by simulating a tap on the close button, so it runs the same listener path: the
   * tracker's screen name is cleared, then onClose is called.
   */
  public void close() {
    ImageButton Close = (ImageButton) Dialog.findViewById(R.id.close);
    Close.performClick();
  }

  public void refreshMain() {
    if (Callback != null) {
      Callback.onRefreshMain();
    }
  }

  private void initialize(String Title) {

      // getClass() gives the runtime subclass, so each dialog type reports its own canonical name
      // as the screen.
      DialogActivity.getTracker().setScreenName(getClass().getCanonicalName());
      DialogActivity.getTracker().send(new HitBuilders.AppViewBuilder().build());

    LayoutInflater Inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    Dialog = (FrameLayout) Inflater.inflate(R.layout.dialog, null);
    addView(Dialog);

    ImageButton Close = (ImageButton) Dialog.findViewById(R.id.close);
    Close.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

          // Clearing the screen name stops later hits from being attributed to this dialog.
          DialogActivity.getTracker().setScreenName(null);

        if (Callback != null) {
          Callback.onClose();
        }
      }
    });

    Content = (LinearLayout) Dialog.findViewById(R.id.content);

    Title(Title);
  }

  public FrameLayout getDialogView() {
    return Dialog;
  }

  /**
   * A value of 0 hides the icon. A nonzero value sets the image but does not make a previously
   * hidden icon visible again; showIcon does that.
   */
  public void setIcon(int Res) {
    ImageView Icon = (ImageView) Dialog.findViewById(R.id.icon);
    if (Res != 0) {
      Icon.setImageResource(Res);
    }
    else Icon.setVisibility(GONE);
  }

  public void addToContent(View View) {
    Content.addView(View);
  }

  public void addToContent(View View, ViewGroup.LayoutParams Params) {
    Content.addView(View, Params);
  }

  public void clear() {
    Content.removeAllViews();
  }

  /**
   * A null title hides the title view. setTitle can later fill it and show it again.
   */
  private void Title(String Text) {
    Title = (TextView) Dialog.findViewById(R.id.dl_title);

    if (Text != null) {
      Title.setText(Text);
    }
    else {
      Title.setVisibility(View.GONE);
    }
  }

  public void setTitle(String Text) {
    Title.setText(Text);
    Title.setVisibility(View.VISIBLE);
  }

  public interface DialogCallback {
    public void onClose();
    public void onRefreshMain();
  }
}
