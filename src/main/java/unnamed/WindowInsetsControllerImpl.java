package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class WindowInsetsControllerImpl extends bi1 {

    public final Window window;
    public final Object controller;
    public final int mode;

    /**
     * Mode 1 takes the window's own WindowInsetsController, a call available from API level 30.
     * Every other mode keeps the given vg1, which mode 0 casts back to vg1 in U and I.
     */
    public WindowInsetsControllerImpl(Window window, vg1 imeController, int mode) {

        this.mode = mode;
        switch (mode) {
            default:
                this.window = window;
                this.controller = imeController;
                break;
            case 1:
                this.controller = window.getInsetsController();
                this.window = window;

                break;
        }
    }
    /**
     * ORs the bits into the decor view's current visibility, so flags already set stay set.
     */
    public void addSystemUiFlags(final int flag) {
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
    }

    /**
     * Both branches clear the given bits from the decor view's visibility and keep the rest,
     * whatever the mode.
     */
    public final void clearSystemUiFlags(final int flag) {
        switch (this.mode) {
            case 0:
                final View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
                break;
            default:
                final View decorView1 = window.getDecorView();
                decorView1.setSystemUiVisibility(decorView1.getSystemUiVisibility() & ~flag);
        }
    }

    @Override
    public void R(boolean toLight) {
        switch (this.mode) {
            case 0:
                // The light navigation bar flag takes effect only when the window draws the bar
                // background itself and the bar is not translucent, so both window flags are set
                // before the view flag. Turning light off clears just the view flag and leaves the
                // window flags as they are.
                if (toLight) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                break;
            default:
                // With a window present, non-zero modes set the same view flag but leave the
                // window flags alone.
                if (window != null) {
                    if (toLight) {
                        View decorView = window.getDecorView();
                        int flags = decorView.getSystemUiVisibility();
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                        decorView.setSystemUiVisibility(flags);
                    } else {
                        clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                } else {
                    WindowInsetsController windowInsetsController = (WindowInsetsController) this.controller;
                    if (toLight) {
                        // Passing the same bit as both value and mask sets that bit alone and
                        // keeps the other appearance bits.
                        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    } else {
                        ea4.o(windowInsetsController, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                    }
                }

        }
    }

    @Override
    public void S(boolean toLight) {
        switch (this.mode) {
            case 0:
                // Same order as in R: the status bar loses translucency and gains drawn
                // backgrounds before the light flag is added.
                if (toLight) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                break;
            default:
                if (window != null) {
                    if (toLight) {
                        View decorView = window.getDecorView();
                        int flags = decorView.getSystemUiVisibility();
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        decorView.setSystemUiVisibility(flags);
                    } else {
                        clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } else {
                    WindowInsetsController windowInsetsController = (WindowInsetsController) this.controller;
                    if (toLight) {
                        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    } else {
                        ea4.o(windowInsetsController, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

                    }

                }
        }
    }

    @Override
    public final void U() {
        switch (this.mode) {
            case 0:
                // 0x207 is the set of bar types handled by this controller
                for (int i = 1; i <= 512; i <<= 1) {
                    // Of the powers of two from 1 to 512, the mask admits 1, 2, 4 and 512. Bit 1
                    // restores the status bar and bit 2 the navigation bar, while 4 and 512 match
                    // no branch.
                    if ((i & 0x207) != 0) {
                        switch (i) {
                            case 1:
                                clearSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN
                                );

                                // The status bar can be hidden by either the view flag or the
                                // window flag, so both are cleared for it to show.
                                window.clearFlags(WindowManager
                                        .LayoutParams.FLAG_FULLSCREEN
                                );
                                break;
                            case 2:
                                clearSystemUiFlags(View
                                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                );
                                break;
                            case 8:
                                ((vg1) ((vg1) this.controller).j)
                                        .t();
                                break;
                        }
                    }
                }
                break;
            // 519 equals 0x207, the mask walked by the mode 0 loop, and it is passed as the type
            // mask to WindowInsetsController.show.
            default:
                ((WindowInsetsController) this.controller).show(519);
        }

    }

    @Override
    public void T() {
        switch (this.mode) {
            // Records the chosen behavior as a tag on the decor view, under a fixed key, before
            // changing the flags.
            case 0:
                // 2 marks the swipe-to-show behavior on the decor view
                window.getDecorView().
                        setTag(356039078,
                                Integer.valueOf(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE));
                // Plain IMMERSIVE is cleared and IMMERSIVE_STICKY added, so a swipe brings the
                // bars back only for a while and the hidden-bar state is kept.
                clearSystemUiFlags(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                );
                addSystemUiFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
            default:
                if (window != null) {
                    window.getDecorView().
                            setTag(356039078,
                                    Integer.valueOf(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE));
                    clearSystemUiFlags(
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
                    View decorView = window.getDecorView();
                    int flags = decorView.getSystemUiVisibility();
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(flags);
                } else {
                    // Without a window, the swipe behavior is set by ea4.n on the platform
                    // controller.
                    ea4.n((WindowInsetsController) controller);
                }

        }
    }

    @Override
    public final void I() {
        switch (this.mode) {
            case 0:
                // 0x207 is the set of bar types handled by this controller
                for (int i = 1; i <= 512; i <<= 1) {
                    if ((i & 0x207) != 0) {
                        switch (i) {
                            case 1:
                                // Hiding adds only the view flags; unlike U, this leaves the
                                // window's FLAG_FULLSCREEN untouched.
                                addSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                                break;
                            case 2:
                                addSystemUiFlags(View
                                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                );
                                break;
                            case 8:
                                ((vg1) ((vg1) this.controller).j)
                                        .j();
                                break;
                        }
                    }
                }
                break;
            // Hands the same 519 mask to WindowInsetsController.hide.
            default:
                ((WindowInsetsController) this.controller).hide(519);
        }
    }


}
