/*
 * Maps each caseId to one fixed body that runs on the single argument of invoke. A body either
 * casts the argument and returns Unit, forwards it to a static handler, builds a value from a list
 * of two numbers (cases 2 and 6), or returns a fixed value. caseId is the only state and it is
 * final. So one instance always runs the same body, and it can be invoked any number of times.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.material3.SheetValue;

import com.selritix.News;
import com.selritix.config.Ps1Settings;
import com.selritix.navigation.NavigationDrawerKt;
import com.selritix.runtime.MainActivityRuntime;
import com.selritix.ui.home.LibraryKeyboard;
import com.selritix.ui.memorycards.MemoryCardViewModel;
import com.selritix.ui.onboarding.OnboardingScreenKt;
import com.selritix.ui.settings.InfoTabKt;
import com.selritix.ui.settings.OverlayTabKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * One Function1 serving many small functions: caseId picks the body. Any id not listed runs the default,
 * which needs an Integer.
 */
public final class DispatchFunction implements Function1 {
    public final int caseId;

    /**
     * Ignores both arguments and always selects case 7, which casts the argument to fw2 and
     * returns Unit.
     */
    public DispatchFunction(int caseId, q12 range) {
        this.caseId = 7;
    }

    public DispatchFunction(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object invoke(Object o) {
        Object unit = Unit.INSTANCE;
        switch (this.caseId) {
            case 0: {
                // A reference cast lets null through, so null returns Unit here, while any other
                // type throws ClassCastException. The int and long unboxing casts in cases 3, 4, 5
                // and 13 throw NullPointerException on null instead.
                kt2 it = (kt2) o;
                return unit;
            }
            case 1: {
                String tag = (String) o;
                return InfoTabKt.onInfoText(tag);
            }
            case 2: {
                List result = (List) o;
                // Needs at least two elements, each of them any Number. A shorter list throws
                // IndexOutOfBoundsException. intValue narrows each value, so [3, 7] gives py1(3,
                // 7), and a Long above Integer.MAX_VALUE keeps only its low 32 bits.
                int element1 = ((Number) result.get(0)).intValue();
                int element2 = ((Number) result.get(1)).intValue();
                return new py1(element1, element2);
            }
            case 3: {
                // The unboxing casts throw on null or a non-Integer, even though the value is not
                // used. The result ignores the input: an empty list here, -1 in case 4 and null in
                // case 5.
                int it1 = (int) o;
                cy1 defaultMaxSizeProvider = ry1.a;
                return CollectionsKt.emptyList();
            }
            case 4: {
                int it2 = (int) o;
                cy1 defaultMaxSizeProvider = ry1.a;
                return -1;
            }
            case 5: {
                int pos = (int) o;
                return null;
            }
            case 6: {
                // Reads the same two-number list as case 2, here as the first visible item index
                // and its scroll offset: [5, 120] starts the list at item 5, shifted by 120
                // pixels.
                List ranges = (List) o;
                return new LazyListState(((Number) ranges.get(0)).intValue(),
                        ((Number) ranges.get(1)).intValue());
            }
            case 7: {
                fw2 request = (fw2) o;
                return unit;
            }
            case 8: {
                hv3 it1 = (hv3) o;
                return unit;
            }
            case 9: {
                List it1 = (List) o;
                return unit;
            }
            case 10: {
                se1 it1 = (se1) o;
                return unit;
            }
            case 11: {
                String it1 = (String) o;
                return LibraryKeyboard.onKeyText(it1);
            }
            case 12: {
                String it = (String) o;
                return LibraryKeyboard.onKeyInput(it);
            }
            case 13: {
                // The (long) cast on an Object casts to Long before unboxing, so an Integer
                // argument throws ClassCastException even though a long could hold its value.
                long it = (long) o;
                return unit;
            }
            case 14: {
                ml2 data = (ml2) o;
                return MainActivityRuntime.onData(data);
            }
            case 15: {
                Ps1Settings it = (Ps1Settings) o;
                return MainActivityRuntime.onPs1Settings(it);
            }
            case 16: {
                String it = (String) o;
                return MemoryCardViewModel.onCardMessage(it);
            }
            case 17: {
                String it = (String) o;
                return MemoryCardViewModel.onCardResult(it);
            }
            case 18: {
                SheetValue it = (SheetValue) o;
                // Returns Boolean.TRUE for every sheet value; reading ld2.b has no effect on the
                // result.
                int flag = ld2.b;
                return Boolean.TRUE;
            }
            case 19: {
                we3 semantics = (we3) o;
                ue3.e(semantics);
                return unit;
            }
            case 20: {
                we3 semantics = (we3) o;
                zq1[] properties = ue3.a;
                // Sets property se3.y to Unit on the receiver and returns Unit.
                semantics.a(se3.y, unit);
                return unit;
            }
            case 21: {
                oq2 pair = (oq2) o;
                // Builds "[", then b, then ", ", and hands pair.c and ')' to StringHelper.appendAndClose.
                return StringHelper.appendAndClose(new StringBuilder("[")
                        .append(pair.b)
                        .append(", "), pair.c, ')');
            }
            case 22: {
                return NavigationDrawerKt.drawerEnterOffset((Integer) o);
            }
            case 23: {
                return NavigationDrawerKt.drawerExitOffset((Integer) o);
            }
            case 24: {
                return News.onNewsLink((String) o);
            }
            case 25: {
                yi2 it = (yi2) o;
                bd block = it.a;
                // A yi2 without a block is a no-op, and the block's own result is dropped in
                // favour of Unit.
                if (block != null) block.invoke();
                return unit;
            }
            case 26: {
                return OnboardingScreenKt.enterTransition((AnimatedContentTransitionScope) o);
            }
            case 27: {
                return OnboardingScreenKt.exitTransition((AnimatedContentTransitionScope) o);
            }
            case 28: {
                we3 it = (we3) o;
                return unit;
            }
            default: {
                return OverlayTabKt.formatOverlayValue((Integer) o);
            }
        }
    }
}
