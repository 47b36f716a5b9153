/*
 * Renders a share picture off screen. It inflates a layout with no parent, puts an image from
 * assets into it and adds a grid of letter buttons and a grid of answer buttons without text. It
 * then draws the tree into a bitmap and hands the callback a copy scaled to a square. The work is
 * a chain of Runnables posted on the main looper, each running on a later pass of the message
 * queue after the step before it has measured, laid out or added views. The order of the posts
 * lets each layout pass see the sizes set by the step before. The method returns as soon as the
 * first step is posted, and the bitmap or null reaches SuccessCallback.onSuccess later on the main
 * thread.
 */
package com.fenvono.footballers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvono.footballers.R;
import com.fenvono.footballers.logic.Lang;
import com.fenvono.footballers.logic.Row;
import com.fenvono.footballers.views.ButtonsLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Has only static members, and every call shares the toReturn field, which each call resets to
 * null at its start.
 */
public class InstagramBitmap
{

   /**
    * Full-size drawing of the tree before scaling. It is null after a failed draw, and that null
    * is what the callback receives.
    */
   private static Bitmap toReturn;

   /**
    * letters is turned into the button string by the Row helpers. brand supplies the image file
    * name and the answer text for currentLanguage. callback is called without a null check at the
    * end of the chain.
    */
   public static void createClusterBitmap(final Context context, final SuccessCallback callback, final Row brand, final String[] letters, final Lang currentLanguage)
   {
      toReturn=null;
      // Centred match-parent params, used both times the letter grid is added to its frame.
      FrameLayout.LayoutParams Flp_center_match = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
      Flp_center_match.gravity = Gravity.CENTER;

      // With no parent the tree gets no size from a window, so it is measured with UNSPECIFIED
      // specs to take its natural size and laid out at (0, 0). Without this its children would
      // have no bounds to measure or draw in.
      final View cluster = LayoutInflater.from(context).inflate(R.layout.instagram_share, null);
      cluster.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      cluster.layout(0, 0, cluster.getMeasuredWidth(), cluster.getMeasuredHeight());
      final FrameLayout Answer = (FrameLayout) cluster.findViewById(R.id.answer);
      final FrameLayout Letters = (FrameLayout) cluster.findViewById(R.id.letters);
      final ImageView CarLogo = (ImageView) cluster.findViewById(R.id.carlogo);
      // the views are never attached to a window, so View.post would wait for ever
      final Handler handler = new Handler(Looper.getMainLooper());

      // First step: load the image, then measure toShare so its width is known when the button
      // grids are sized.
      handler.post(new Runnable()
      {
         @Override
         public void run()
         {
            InputStream ims = null;
            try
            {
               // The file is read from the assets folder under images/. If open throws, ims stays
               // null and nothing is closed. On IOException the image view stays empty and the
               // chain still goes on to build the grids.
               ims = context.getAssets().open("images/" + brand.getImage());
               Drawable d = Drawable.createFromStream(ims, null);
               ims.close();
               CarLogo.setImageDrawable(d);
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }

            // toShare's measured size sets both the width handed to the two grids and the size of
            // the final bitmap.
            final LinearLayout toShare = (LinearLayout) cluster.findViewById(R.id.toShare);

            toShare.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            toShare.layout(0, 0, toShare.getMeasuredWidth(), toShare.getMeasuredHeight());
            handler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  handler.post(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        // First build of the letter grid, with ids from 50 and text shown. The
                        // grid width is toShare's width less 10%, so 400 px gives (int)(400 -
                        // 40.0) = 360.
                        final ButtonsLayout BT = new ButtonsLayout(context, Row.setStringToHalf(Row.getButtonsStringFromArray(letters)), 50, false);
                        BT.setButtonStyle(R.layout.layout_bukva);
                        BT.recreateLayout((int) (toShare.getMeasuredWidth() - toShare.getMeasuredWidth() * 0.1)); // -10% для отступов
                        Letters.addView(BT, Flp_center_match);
                        handler.post(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              // Answer grid with ids from 10 and hideText true, so its letter
                              // cells are blank. toShare is then measured and laid out again so
                              // its size includes both grids.
                              ButtonsLayout BT = new ButtonsLayout(context, brand.getAnswer(currentLanguage), 10, true);
                              BT.setButtonStyle(R.layout.layout_bukva2);
                              BT.recreateLayout((int) (toShare.getMeasuredWidth() - toShare.getMeasuredWidth() * 0.1)); // -10% для отступов
                              Answer.addView(BT);
                              toShare.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                              toShare.layout(0, 0, toShare.getMeasuredWidth(), toShare.getMeasuredHeight());
                              handler.post(new Runnable()
                              {
                                 @Override
                                 public void run()
                                 {
                                    // Both grids are built again using the width from the second
                                    // measure, so they are sized against a toShare that already
                                    // contains grids.
                                    final ButtonsLayout BTn = new ButtonsLayout(context, Row.setStringToHalf(Row.getButtonsStringFromArray(letters)), 50, false);
                                    BTn.setButtonStyle(R.layout.layout_bukva);
                                    BTn.recreateLayout((int) (toShare.getMeasuredWidth() - toShare.getMeasuredWidth() * 0.1)); // -10% для отступов
                                    final ButtonsLayout BTa = new ButtonsLayout(context, brand.getAnswer(currentLanguage), 10, true);
                                    BTa.setButtonStyle(R.layout.layout_bukva2);
                                    BTa.recreateLayout((int) (toShare.getMeasuredWidth() - toShare.getMeasuredWidth() * 0.1)); // -10% для отступов
                                    // The first grids are removed here so each frame holds only
                                    // its new grid. The new grids are then added one per later
                                    // queue step.
                                    Letters.removeAllViews();
                                    Answer.removeAllViews();
                                    handler.post(new Runnable()
                                    {
                                       @Override
                                       public void run()
                                       {
                                          // The letter grid goes in first and the answer grid in
                                          // the following step.
                                          Letters.addView(BTn, Flp_center_match);
                                          handler.post(new Runnable()
                                          {
                                             @Override
                                             public void run()
                                             {
                                                Answer.addView(BTa);
                                                handler.post(new Runnable()
                                                {
                                                   @Override
                                                   public void run()
                                                   {
                                                      // This step only posts the next one, so the final
                                                      // measure runs one queue pass later.
                                                      handler.post(new Runnable()
                                                      {
                                                         @Override
                                                         public void run()
                                                         {
                                                            // Final measure and layout. The measured width and
                                                            // height read in the next step become the bitmap
                                                            // size.
                                                            toShare.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                                                            toShare.layout(0, 0, toShare.getMeasuredWidth(), toShare.getMeasuredHeight());
                                                            handler.post(new Runnable()
                                                            {
                                                               @Override
                                                               public void run()
                                                               {
                                                                  // Each side is capped at 614 and then the smaller
                                                                  // side wins, giving a square. A 700x500 capture
                                                                  // becomes 614x500, then 500x500, and a 300x400 one
                                                                  // becomes 300x300. The scaled copy squeezes the
                                                                  // whole drawing into that square, and the false last
                                                                  // argument turns off filtering.
                                                                  int _h = toShare.getMeasuredHeight();
                                                                  int _w = toShare.getMeasuredWidth();
                                                                  int _wScaled = _w;
                                                                  int _hScaled = _h;
                                                                  try
                                                                  {
                                                                     // ARGB_8888 uses four bytes per pixel. Any exception
                                                                     // thrown here, such as one for a zero width or
                                                                     // height, leaves toReturn null.
                                                                     toReturn = Bitmap.createBitmap(
                                                                         _w,
                                                                         _h, Bitmap.Config.ARGB_8888);
                                                                     Canvas canvas = new Canvas(toReturn);
                                                                     // The whole inflated tree is drawn, but the bitmap
                                                                     // only has toShare's size, so anything outside that
                                                                     // box measured from (0, 0) is cut off.
                                                                     cluster.draw(canvas);
                                                                     if (_w > 614)
                                                                        _wScaled = 614;
                                                                     if (_h > 614)
                                                                        _hScaled = 614;
                                                                     // для квадрата сделом высоту и ширину одинаковыми(инстаграм)
                                                                     if (_wScaled > _hScaled)
                                                                        _wScaled = _hScaled;
                                                                     if (_hScaled > _wScaled)
                                                                        _hScaled = _wScaled;
                                                                  }
                                                                  catch (Exception e)
                                                                  {
                                                                     toReturn = null;
                                                                  }
                                                                  // The callback gets null when the draw failed.
                                                                  // Otherwise it gets a new scaled bitmap, while
                                                                  // toReturn keeps the full-size one.
                                                                  if (toReturn != null)
                                                                  {
                                                                     callback.onSuccess(Bitmap.createScaledBitmap(toReturn, _wScaled, _hScaled, false));
                                                                  }
                                                                  else
                                                                  {
                                                                     callback.onSuccess(null);
                                                                  }
                                                               }
                                                            });
                                                         }
                                                      });
                                                   }
                                                });
                                             }
                                          });
                                       }
                                    });
                                 }
                              });

                           }
                        });
                     }
                  });
               }
            });
         }
      });
   }
}
