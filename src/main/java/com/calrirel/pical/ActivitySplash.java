/*
 * Plays a splash sequence and then starts IntroActivity in a new task. Once the reveal view has
 * been laid out, a 750 ms pause leads into playRevealAnimation, where each step starts the next
 * from its end callback: a circle shrinks onto the logo, the logo slides to the title image's
 * place, then the logo is swapped for the title image and text and the text slides up. After a
 * final 500 ms wait the splash finishes and the intro opens, unless the splash is already
 * finishing. An IllegalStateException while setting up the animation skips straight to the intro.
 */
package com.calrirel.pical;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.FontManager;
import com.calrirel.view.PersianTextView;

import io.codetail.animation.ViewAnimationUtils;

public class ActivitySplash extends AppCompatActivity
{
    ImageView titleImage;

    ImageView splashLogo;

    View revealView;

    PersianTextView titleText;

    private void playRevealAnimation()
    {
        try
        {
            int cx = (splashLogo.getLeft() + splashLogo.getRight()) / 2;
            int cy = (splashLogo.getTop() + splashLogo.getBottom()) / 2;
            // The circle starts at half the view's diagonal and shrinks to the logo's radius. For
            // example, a 1080x1920 view gives sqrt(1080²+1920²)+0.5 ≈ 2203.4, cast to 2203 and
            // halved to 1101, and a 200 px logo ends at 100.
            int finalRadius = (int) (Math.sqrt(Math.pow(revealView.getWidth(), 2) + Math.pow(revealView.getHeight(), 2)) + 0.5);
            int initialRadius = splashLogo.getWidth() / 2;
            finalRadius /= 2;
            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, initialRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(750L);
            anim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    revealView.setVisibility(View.GONE);
                    // Moves the logo by the gap between the two tops. For example, a title image
                    // top of 300 and a logo top of 900 move the logo up 600 px in 400 ms.
                    splashLogo.animate().translationYBy(titleImage.getTop() - splashLogo.getTop()).setInterpolator(new DecelerateInterpolator()).setDuration(400L).setListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            splashLogo.setVisibility(View.GONE);
                            titleImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            Animation translateUp = AnimationUtils.loadAnimation(ActivitySplash.this, R.anim.mid_to_top);
                            // The text waits 500 ms and then moves for 350 ms, and the launch
                            // waits a further 500 ms after that.
                            translateUp.setStartOffset(500);
                            translateUp.setDuration(350L);
                            translateUp.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // A user who left the splash with back gets no intro.
                                            if (ActivitySplash.this.isFinishing())
                                                return;
                                            ActivitySplash.this.finish();
                                            ActivityLauncher.startActivityNewTask(ActivitySplash.this, IntroActivity.class);
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {
                                }
                            });
                            titleText.startAnimation(translateUp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
            anim.start();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            finish();
            ActivityLauncher.startActivity(this, IntroActivity.class);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Turns the screen on and keeps it on while the splash shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_slide_start);
        titleImage = (ImageView) findViewById(R.id.image);
        titleText = (PersianTextView) findViewById(R.id.txt_title_slide);
        splashLogo = (ImageView) findViewById(R.id.splash_logo);
        revealView = findViewById(R.id.view);
        Typeface tf = FontManager.getTypeface(this, FontManager.fontShekari);
        titleText.setTypeface(tf);
        // Positions and sizes are zero until layout, so the reveal is scheduled only after the
        // first layout pass. The listener removes itself at once, so the animation is scheduled
        // only once.
        revealView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                revealView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                revealView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playRevealAnimation();
                    }
                }, 750L);
            }
        });
    }
}
