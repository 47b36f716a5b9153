/*
 * Builds a vertical stack of button rows from one string, one button per character, with rows
 * separated by underscores. The constructor picks a button height and margin from the screen
 * height. The caller then sets the layout resource with setButtonStyle and calls recreateLayout
 * with the width to fill. That order is needed because the style is inflated once for each
 * character. Each row is its own horizontal LinearLayout, added centred to this one, and spaces
 * become disabled, invisible cells.
 */
package com.fenvono.footballers.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvono.api.util.S;
import com.fenvono.api.util.Utils;
import com.fenvono.api.view.UiButton;

public class ButtonsLayout extends LinearLayout
{

   /**
    * Index 0 is used for screens at least 500 high and index 1 for smaller ones. The heights pass
    * through S.dScale and then through the DIP conversion in the constructor.
    */
   private final int[] CustomButHeight = {33, 30};
   private final int[] CustomButMargin = {3, 2};

   private float ButH;
   private int style;
   private String buttons;
   private boolean hideText;
   private int firstId;
   private int ButM;
   private S S;

   public ButtonsLayout(final Context context, String b, int firstId, final boolean hide)
   {
      super(context);
      S = new S(context);
      setOrientation(LinearLayout.VERTICAL);
      if (S.getScreenHeight() < 500)
      {
         ButH = S.dScale(CustomButHeight[1]);
         ButM = CustomButMargin[1];
      }
      else
      {
         ButH = S.dScale(CustomButHeight[0]);
         ButM = CustomButMargin[0];
      }

      // ButH ends up in pixels because the value from dScale is treated as dip and converted with
      // the display density. A value of 30 at density 2.0 gives 60 px.
      ButH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ButH, getResources().getDisplayMetrics());
      buttons = b;
      this.firstId = firstId;
      hideText = hide;
   }

   public void setButtonStyle(int style)
   {
      this.style = style;
   }

   public LinearLayout recreateLayout(int linewidth)
   {
      LayoutInflater inf = (LayoutInflater) this.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);

      // There is one row for each underscore-separated part. The longest part sets the cell width
      // for every row, so all rows use the same button size.
      String[] lines_buttons = buttons.split("_");
      int MaxCharInLine = lines_buttons[0].length();
      for (int i = 1; i < lines_buttons.length; i++)
      {
         if (lines_buttons[i].length() > MaxCharInLine)
            MaxCharInLine = lines_buttons[i].length();
      }
      // the button takes 90% of its cell, the rest is split into side margins
      float ButW = (float) linewidth / MaxCharInLine;
      // With linewidth 360 and 8 characters in the longest row, the cell is 45, the button 40.5
      // and the margin (int) 2.25 = 2.
      float bw = ButW * 0.9f;
      int bm = (int) ((ButW - bw) / 2);
      // The button is never wider than it is tall. When the width would exceed ButH, it is capped
      // at ButH and the margin switches to the fixed scaled ButM.
      if (bw > ButH)
      {
         bw = ButH;
         bm = S.dScale(ButM);
      }
      int bgw = (int) bw;

      LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
          bgw, (int) ButH);
      // Every row except the last gets a bottom margin of twice the side margin as row spacing.
      // The last row uses blp2, which has none.
      blp.setMargins(bm, 0, bm, bm * 2);

      LinearLayout.LayoutParams blp2 = new LinearLayout.LayoutParams(
          (int) bw, (int) ButH);
      blp2.setMargins(bm, 0, bm, 0);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER;

      char Bukva = 0;
      // Ids count up from firstId only over non-space characters, so the caller can find buttons
      // by id. With firstId 0 or less, no ids are set.
      int id = firstId;
      for (int j = 0; j < lines_buttons.length; j++)
      {
         LinearLayout line = new LinearLayout(getContext());
         for (int i = 0; i < lines_buttons[j].length(); i++)
         {
            Bukva = lines_buttons[j].charAt(i);
            UiButton but = (UiButton) inf.inflate(style, null);
            // With hideText set, the non-space buttons stay blank. Spaces are blanked in either
            // case.
            if (!hideText)
            {
               but.setText(String.valueOf(Bukva));
            }
            if (Bukva == ' ')
            {
               // A space still takes a full cell, so the letters after it keep their place in the
               // row.
               Utils.setAlpha(but, 0);
               but.setEnabled(false);
               but.setText("");
            }
            else
            {
               if (id > 0)
               {
                  but.setId(id);
                  id++;
               }
            }
            if (j == lines_buttons.length - 1)
            {
               line.addView(but, blp2);
            }
            else
            {
               line.addView(but, blp);
            }
         }
         addView(line, lp);
      }
      return this;
   }
}
