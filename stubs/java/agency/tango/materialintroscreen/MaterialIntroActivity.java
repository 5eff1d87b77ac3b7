/*
 * Builds its pager and two buttons in code, so subclasses call addSlide (and
 * enableLastSlideAlphaExitTransition) in onCreate after super, before onPostCreate tells the
 * adapter the slide list changed. While pages scroll, the back button is translated by the offset
 * on the first page, the pager fades by the offset on the last page when enabled, and the colours
 * switch to the next slide once it is half in.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-intro-screen's MaterialIntroActivity (not served): the slides in a ViewPager with a back
 * and a next button. Next moves on only when the slide's canMoveFurther() allows it, else shows its message; next
 * on the last slide closes the intro.
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button backButton, nextButton;
    private ViewTranslationWrapper backButtonTranslation;
    private boolean lastSlideAlphaExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        backButton = new Button(this);
        backButton.setText("<");
        nextButton = new Button(this);
        nextButton.setText(">");
        backButtonTranslation = new ViewTranslationWrapper(backButton);
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(backButton);
        buttons.addView(nextButton);
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (position == 0) {
                    backButtonTranslation.enter(offset);
                }
                if (lastSlideAlphaExit && position == slides.size() - 1) {
                    pager.setAlpha(1 - offset);
                }
                showColours(offset < 0.5f ? position : Math.min(position + 1, slides.size() - 1));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(Math.max(0, pager.getCurrentItem() - 1));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideFragment slide = slides.get(pager.getCurrentItem());
                if (!slide.canMoveFurther()) {
                    Toast.makeText(MaterialIntroActivity.this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
                } else if (pager.getCurrentItem() == slides.size() - 1) {
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pager.getAdapter().notifyDataSetChanged();
        backButtonTranslation.enter(0);
        showColours(0);
    }

    private void showColours(int position) {
        if (position < slides.size()) {
            pager.setBackgroundColor(ContextCompat.getColor(this, slides.get(position).backgroundColor()));
            int buttons = ContextCompat.getColor(this, slides.get(position).buttonsColor());
            backButton.setTextColor(buttons);
            nextButton.setTextColor(buttons);
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        lastSlideAlphaExit = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslation;
    }
}
