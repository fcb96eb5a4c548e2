/*
 * Holds one animation keyframe for a composition: start and end values, a frame span and an
 * interpolator, where a null interpolator means the value holds. Progress along the whole
 * composition and the start and end values as float or int are computed lazily and cached in
 * fields that begin at sentinel values. The one-argument constructor makes a static keyframe with
 * no composition, spanning all frames, that reports progress from 0 to 1.
 */
package app.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
   private final LottieComposition composition;
   public final Object startValue;
   public Object endValue;
   public final float startFrame;
   /**
    * Float.MIN_VALUE marks the progress as not yet computed.
    */
   private float startProgress = Float.MIN_VALUE;
   private float endProgress = Float.MIN_VALUE;
   public final Interpolator interpolator;
   public Float endFrame;
   /**
    * Sentinel meaning not yet read; a real value equal to it is read again on each call but is
    * still returned correctly.
    */
   private float startValueFloat = -3987645.8F;
   private float endValueFloat = -3987645.8F;
   private int startValueInt = 784923401;
   private int endValueInt = 784923401;
   /**
    * Public and null until assigned by other code.
    */
   public PointF pathStartPoint = null;
   public PointF pathEndPoint = null;

   public Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
      this.composition = composition;
      this.startValue = startValue;
      this.endValue = endValue;
      this.interpolator = interpolator;
      this.startFrame = startFrame;
      this.endFrame = endFrame;
   }

   public Keyframe(Object value) {
      this.composition = null;
      this.startValue = value;
      this.endValue = value;
      this.interpolator = null;
      this.startFrame = Float.MIN_VALUE;
      this.endFrame = Float.MAX_VALUE;
   }

   /**
    * For example, startFrame 10, endFrame 30 and a composition starting at 0 with 100 frames give
    * a start of 0.1 and an end of 0.1 + 20/100 = 0.3. A null endFrame lasts to progress 1.
    */
   public final float getEndProgress() {
      if (this.composition == null) {
         return 1.0F;
      } else if (this.endProgress == Float.MIN_VALUE) {
         if (this.endFrame == null) {
            this.endProgress = 1.0F;
         } else {
            this.endProgress = this.getStartProgress() + (this.endFrame - this.startFrame) / this.composition.getDurationFrames();
         }

         return this.endProgress;
      } else {
         return this.endProgress;
      }
   }

   public final float getEndValueFloat() {
      if (this.endValueFloat == -3987645.8F) {
         // endValue is cast, so calling this on a keyframe whose value is not a Float throws
         // ClassCastException.
         this.endValueFloat = ((Float)this.endValue);
      }

      return this.endValueFloat;
   }

   public final int getEndValueInt() {
      if (this.endValueInt == 784923401) {
         this.endValueInt = ((Integer)this.endValue);
      }

      return this.endValueInt;
   }

   public final float getStartProgress() {
      if (this.composition == null) {
         return 0.0F;
      } else if (this.startProgress == Float.MIN_VALUE) {
         // The start is measured from the composition's first frame as a fraction of its length.
         this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
         return this.startProgress;
      } else {
         return this.startProgress;
      }
   }

   public final float getStartValueFloat() {
      if (this.startValueFloat == -3987645.8F) {
         this.startValueFloat = ((Float)this.startValue);
      }

      return this.startValueFloat;
   }

   public final int getStartValueInt() {
      if (this.startValueInt == 784923401) {
         this.startValueInt = ((Integer)this.startValue);
      }

      return this.startValueInt;
   }

   public final boolean isHold() {
      return this.interpolator == null;
   }

   @Override
   public final String toString() {
      return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
   }
}
