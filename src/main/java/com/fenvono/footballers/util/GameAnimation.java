/*
 * Runs short view animations for the game. An instance holds one view and an optional listener and
 * plays translate animations on it, while the static hint pulse needs no instance. moveView builds
 * a TranslateAnimation from the difference between the two coordinates, so the view moves relative
 * to where it already sits, and hands it the stored listener. A new listener set with
 * setAnimationListener applies only to animations started after that call. hintScale grows a view
 * about its centre and shrinks it back, starting the second animation from the end of the first.
 */
package com.fenvono.footballers.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class GameAnimation
{

   /**
    * Scale factors and duration in milliseconds shared by both halves of the hint pulse; 1.2 means
    * the view grows by a fifth around its centre.
    */
   public final static float startScale = 1f;
   public final static float endScale = 1.2f;
   public final static int scaleDuration = 100;

   private View view;
   private AnimationListener listener;

   public GameAnimation(View v)
   {
      view = v;
      listener = null;
   }

   public GameAnimation(View v, AnimationListener l)
   {
      view = v;
      listener = l;
   }

   public void setAnimationListener(AnimationListener l)
   {
      listener = l;
   }

   /**
    * Only the deltas count: moving from (10, 20) to (40, 5) plays a translation of +30 on x and
    * -15 on y from the view's current place, lasting duration milliseconds. A null listener means
    * no callbacks are made.
    */
   public void moveView(float fromX, float toX, float fromY, float toY, int duration)
   {
      TranslateAnimation anim = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
      anim.setDuration(duration);
      // ZORDER_TOP draws the moving view above its siblings while the animation runs.
      anim.setZAdjustment(TranslateAnimation.ZORDER_TOP);
      anim.setAnimationListener(listener);
      view.startAnimation(anim);
   }

   /**
    * Same as the other overload, except that fill is passed to setFillEnabled before the animation
    * starts.
    */
   public void moveView(float fromX, float toX, float fromY, float toY, int duration, boolean fill)
   {
      TranslateAnimation anim = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
      anim.setDuration(duration);
      anim.setZAdjustment(TranslateAnimation.ZORDER_TOP);
      anim.setFillEnabled(fill);
      anim.setAnimationListener(listener);
      view.startAnimation(anim);
   }

   /**
    * Grows the view, then shrinks it, each half taking scaleDuration, so one pulse lasts about 200
    * ms. When callProgramm is false, the end of the first pulse calls this method again with true,
    * giving two pulses in a row. Only the end of that last pulse runs the callback's onEnd, and a
    * null callback is skipped.
    */
   public static void hintScale(final View view, final AnimCallback callback, final boolean callProgramm)
   {
      // A pivot at 0.5 of the view's own width and height keeps its centre fixed while it scales.
      Animation anim = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      anim.setDuration(scaleDuration);
      anim.setAnimationListener(new AnimationListener()
      {
         @Override
         public void onAnimationStart(Animation animation)
         {
         }

         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }

         @Override
         public void onAnimationEnd(Animation animation)
         {
            // The shrink is created and started only inside the grow's end callback, so the two
            // halves never overlap on the view.
            Animation scaleBack = new ScaleAnimation(endScale, startScale, endScale, startScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleBack.setDuration(scaleDuration);
            scaleBack.setAnimationListener(new AnimationListener()
            {
               @Override
               public void onAnimationStart(Animation animation)
               {
               }

               @Override
               public void onAnimationRepeat(Animation animation)
               {
               }

               @Override
               public void onAnimationEnd(Animation animation)
               {
                  // The repeat passes true, so the pulse is played at most twice for one outside
                  // call.
                  if (!callProgramm)
                  {
                     GameAnimation.hintScale(view, callback, true);
                  }
                  else if (callback != null)
                  {
                     callback.onEnd();
                  }
               }
            });
            view.startAnimation(scaleBack);
         }
      });
      view.startAnimation(anim);
   }

   /**
    * Receives notice that the whole hint pulse sequence has finished.
    */
   public interface AnimCallback
   {
      void onEnd();
   }

}
