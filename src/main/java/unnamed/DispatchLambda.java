/*
 * Packs many parameterless callbacks into one class. Each body reads its two captured values and
 * then does one of three things: writes a result into a Ref, a MutableState or another object's
 * field; forwards both values to a static screen handler; or computes and returns a new object.
 * Nothing is cached between calls, so each invoke works from the captured values afresh. Every
 * body runs inside one try whose catch rethrows the same Throwable through sneakyThrow. This lets
 * checked exceptions, such as the IOException that ImageDecoder.decodeDrawable declares, leave
 * invoke unwrapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.net.Uri;

import androidx.compose.material3.SheetValue;
import androidx.compose.runtime.MutableState;

import com.selritix.ControllerSkinStore;
import com.selritix.GameInfo;
import com.selritix.input.ControllerMappings;
import com.selritix.runtime.MainActivityRuntime;
import com.selritix.ui.bios.BiosManagerScreenKt;
import com.selritix.ui.bios.InstalledBios;
import com.selritix.ui.controls.ControllerManagerScreenKt;
import com.selritix.ui.controls.ControllerManagerViewModel;
import com.selritix.ui.emulation.EmulationMenuScreenKt;
import com.selritix.ui.home.HomeScreenKt;
import com.selritix.ui.home.HomeViewModel;
import com.selritix.ui.memorycards.MemoryCardScreenKt;
import com.selritix.ui.memorycards.MemoryCardSlot;
import com.selritix.ui.memorycards.MemoryCardViewModel;
import com.selritix.ui.settings.AppTabKt;
import com.selritix.ui.settings.InfoTabKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.List;

/**
 * One Function0 serving many small lambdas: caseId picks the body, and first and second hold its two
 * captured values. Each case casts them to its own types, so a mismatch throws ClassCastException.
 * Any id not listed, including ids above 28, runs the default.
 */
public final class DispatchLambda implements Function0 {
    public final int caseId;
    public final Object first;
    public final Object second;

    /**
     * Builds case 15 with showContent as first and content as second, the order in which case 15
     * reads them back.
     */
    public DispatchLambda(Function0 content, MutableState showContent) {
        this.caseId = 15;
        this.second = content;
        this.first = showContent;
    }

    public DispatchLambda(int caseId, Object first, Object second) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.caseId) {
                case 0: {
                    Ref.ObjectRef ref = (Ref.ObjectRef) this.first;
                    // Runs the captured function on every call and overwrites ref.element with its
                    // latest result.
                    ref.element = ((Function0) this.second).invoke();
                    return Unit.INSTANCE;
                }
                case 1: {
                    n00 target = (n00) this.first;
                    target.j(this.second);
                    return Unit.INSTANCE;
                }
                case 2: {
                    return AppTabKt.onDropdownSelect((d82) this.first, (MutableState) this.second);
                }
                case 3: {
                    m60 state = (m60) this.first;
                    state.c = (Function0) this.second;
                    return Unit.INSTANCE;
                }
                case 4: {
                    hr alignedLayoutChildren = (hr) this.first;
                    uw1 anchored = (uw1) this.second;
                    alignedLayoutChildren.E = alignedLayoutChildren.z.a(anchored.h.d(), anchored.getLayoutDirection(), anchored);
                    return Unit.INSTANCE;
                }
                case 5: {
                    hv3 currentValue = (hv3) this.first;
                    MutableState settledValue = (MutableState) this.second;
                    // Writes currentValue into the state only when fw3.b reports different b
                    // values or the c values are unequal. An unchanged value therefore leaves the
                    // state untouched.
                    if (!fw3.b(currentValue.b, ((hv3) settledValue.getValue()).b) || !Intrinsics.areEqual(currentValue.c, ((hv3) settledValue.getValue()).c)) {
                        settledValue.setValue(currentValue);
                    }

                    return Unit.INSTANCE;
                }
                case 6: {
                    aw3 insetsController = (aw3) this.first;
                    rh c = (rh) this.second;
                    // A null controller skips all work, and c is returned unchanged.
                    if (insetsController != null) {
                        tl3 arrayList = insetsController.c;
                        rh current;
                        // Each Function1 in the list edits a builder seeded with b, in list order. The
                        // result is stored back in b and returned, unless it is null, in which
                        // case c is returned.
                        if (!arrayList.isEmpty()) {
                            xs3 builder = new xs3(insetsController.b);
                            int size = arrayList.size();
                            for (int i = 0; i < size; i++) {
                                ((Function1) arrayList.get(i)).invoke(builder);
                            }
                            current = builder.b;
                        } else {
                            current = insetsController.b;
                        }
                        insetsController.b = current;
                        if (current != null) {
                            c = current;
                        }
                    }
                    return c;
                }
                case 7: {
                    CoroutineScope coroutineScope = (CoroutineScope) this.first;
                    uy3 drawerState = (uy3) this.second;
                    // Passes d34.K the scope and an is block for drawerState, then returns TRUE
                    // regardless of that block's outcome.
                    d34.K(coroutineScope, null, new is(drawerState, null, 0), 3);
                    return Boolean.TRUE;
                }
                case 8: {
                    return BiosManagerScreenKt.onBiosSelect((InstalledBios) this.first, (MutableState) this.second);
                }
                case 9: {
                    r70 compositionScopedState = (r70) this.first;
                    ComposerImpl ctx = compositionScopedState.h;

                    ok3 slots = ctx.c;

                    sk2 parentAnchorPosition = null;

                    nk3 typeLookupIterator = slots.h();
                    try {
                        // Walks group indices from 0 up to slots.j, checking each group's own
                        // object first and then its slot items. It stops at the first entry that
                        // is second itself, or a k71 whose a field is second. Both tests use
                        // reference identity, not equals.
                        int depth = 0;
                        search:
                        while (depth < slots.j) {
                            if (typeLookupIterator.l(depth)) {
                                Object groupObj = typeLookupIterator.n(depth);
                                if (groupObj == this.second || (groupObj instanceof k71 ? ((k71) groupObj).a : null) == this.second) {
                                    // A match on the group object itself records no slot index,
                                    // which sk2 carries as null.
                                    parentAnchorPosition = new sk2(depth, null);
                                    break;
                                }
                            }
                            // Look through the slots of this group
                            int[] groups = typeLookupIterator.b;
                            // Groups are stored as five ints each, and field 4 of the next group
                            // gives where that group's slots start. The difference from start is
                            // this group's item count, and the last group ends at e instead. For
                            // example, a start of 10 and a next start of 14 gives four items,
                            // subIndex 0 to 3.
                            int start = qk3.b(groups, depth);
                            int next = depth + 1;
                            int itemCount = (next < typeLookupIterator.c ? groups[next * 5 + 4] : typeLookupIterator.e) - start;
                            int subIndex = 0;
                            while (subIndex < itemCount) {
                                Object itemObj = typeLookupIterator.h(depth, subIndex);
                                if (itemObj == this.second || (itemObj instanceof k71 ? ((k71) itemObj).a : null) == this.second) {
                                    parentAnchorPosition = new sk2(depth, subIndex);
                                    // The labelled break leaves both loops at once; the plain
                                    // break above already sits in the outer loop and needs no
                                    // label.
                                    break search;
                                }
                                subIndex++;
                            }
                            depth = next;
                        }
                    } finally {
                        // Closing in finally releases the iterator even if a lookup throws; the
                        // second reader below is closed the same way.
                        typeLookupIterator.c();
                    }

                    List result;
                    if (parentAnchorPosition != null) {
                        ArrayList matches;
                        nk3 reader = slots.h();
                        try {
                            matches = rm2.b0(reader, parentAnchorPosition.a, parentAnchorPosition.b);
                        } finally {
                            reader.c();
                        }

                        // The matches found from the anchor come first, followed by the entries of
                        // ctx.I().
                        result = CollectionsKt.plus(matches, ctx.I());
                    } else {
                        // No match yields CollectionsKt.emptyList().
                        result = CollectionsKt.emptyList();
                    }

                    // x60 pairs the list, empty or not, with ctx.C.
                    return new x60(result, ctx.C);
                }
                case 10: {
                    ControllerManagerViewModel vm = (ControllerManagerViewModel) this.first;
                    ControllerMappings.Action action = (ControllerMappings.Action) this.second;
                    return ControllerManagerScreenKt.onActionSelect(vm, action);
                }
                case 11: {
                    Context context = (Context) this.first;
                    Uri uri = (Uri) this.second;
                    return ControllerSkinStore.openUriStream(context, uri);
                }
                case 12: {
                    dt3 motionValue = (dt3) this.first;
                    Function0 fraction = (Function0) this.second;
                    // fraction is invoked on each call, so the result follows its current value;
                    // wh1.H turns the answer from motionValue.i into the long that vh1 wraps.
                    long textIntrinsics = wh1.H(motionValue.i((aw1) fraction.invoke()));
                    return new vh1(textIntrinsics);
                }
                case 13: {
                    jt3 scrollState = (jt3) this.first;
                    ot3 event = (ot3) this.second;
                    // Hands the event straight to the Function1 held in scrollState.d.
                    scrollState.d.invoke(event);
                    return Unit.INSTANCE;
                }
                case 14: {
                    Function1 onChange = (Function1) this.first;
                    return EmulationMenuScreenKt.invokeOption(onChange, this.second);
                }
                case 15: {
                    return EmulationMenuScreenKt.onMenuDismiss((Function0) this.second, (MutableState) this.first);
                }
                case 16: {
                    Ref.ObjectRef ref = (Ref.ObjectRef) this.first;
                    l21 it = (l21) this.second;
                    // Replaces ref.element with the value wc4.m computes from it and it2.a.
                    ref.element = wc4.m(it, it2.a);
                    return Unit.INSTANCE;
                }
                case 17: {
                    HomeViewModel homeViewModel = (HomeViewModel) this.first;
                    String query = (String) this.second;
                    return HomeScreenKt.homeViewModelQuery(homeViewModel, query);
                }
                case 18: {
                    return HomeScreenKt.homeScreenRefresh((HomeViewModel) this.first, (MutableState) this.second);
                }
                case 19: {
                    be1 imageSource = (be1) this.first;
                    Ref.BooleanRef isSampled = (Ref.BooleanRef) this.second;
                    // Passed to zd1 and read back in the finally as an ImageDecoder. If it is
                    // still null at that point, no decoder is closed.
                    Ref.ObjectRef srcRef = new Ref.ObjectRef();

                    le1 source = imageSource.a;
                    jw metadata = source.m();
                    // When either metadata.A test succeeds, the source is swapped for a jm3
                    // wrapper built over it. From then on, source names the wrapper, so the
                    // finally closes the wrapper rather than the original directly.
                    if (metadata.A(0L, y71.b) ||
                            metadata.A(0L, y71.a)) {
                        source = new jm3(
                                new b23(new w41(source.m())),
                                new dm(imageSource.b.a, 5),
                                null);
                    }

                    try {
                        return ImageDecoder.decodeDrawable(
                                imageSource.b(source),
                                new zd1(srcRef, imageSource, isSampled));
                    } finally {
                        // Runs whether decoding succeeds or throws. The decoder, if set, is closed
                        // before the source, and any exception still reaches the outer catch.
                        ImageDecoder decoder = (ImageDecoder) srcRef.element;
                        if (decoder != null) decoder.close();
                        source.close();
                    }
                }
                case 20: {
                    Context context = (Context) this.first;
                    GameInfo info = (GameInfo) this.second;
                    return InfoTabKt.onGameInfo(context, info);
                }
                case 21: {
                    h30 clipboard = (h30) this.first;
                    String tag = (String) this.second;
                    return InfoTabKt.onInfoTag(clipboard, tag);
                }
                case 22: {
                    d82 clipboard = (d82) this.first;
                    String label = (String) this.second;
                    return InfoTabKt.onInfoLabel(clipboard, label);
                }
                case 23: {
                    jh0 outer = (jh0) this.first;
                    py1 inner = (py1) this.second;
                    rx1 snapFlingBehavior = (rx1) outer.getValue();
                    // Reads the fling behavior from outer and the current zh1 value from the state
                    // of inner at call time, so each call builds fresh yb and sx1 objects.
                    yb drag = new yb((zh1) inner.d.f.getValue(), snapFlingBehavior);
                    return new sx1(inner, snapFlingBehavior, drag);
                }
                case 24: {
                    na3 measurer = (na3) this.first;
                    la3 layoutScope = (la3) this.second;
                    // Builds a new z12 from the measurer, os0.h and the layout scope on each call.
                    return new z12(measurer, os0.h, layoutScope);
                }
                case 25: {
                    MainActivityRuntime runtime = (MainActivityRuntime) this.first;
                    String path = (String) this.second;
                    return MainActivityRuntime.onPathSelected(runtime, path);
                }
                case 26: {
                    MemoryCardViewModel viewModel = (MemoryCardViewModel) this.first;
                    MemoryCardSlot slot = (MemoryCardSlot) this.second;
                    return MemoryCardScreenKt.onSlotAction(viewModel, slot);
                }
                case 27: {
                    MemoryCardSlot card = (MemoryCardSlot) this.first;
                    MutableState setSelected = (MutableState) this.second;
                    return MemoryCardScreenKt.onSlotSelect(card, setSelected);
                }
                case 28: {
                    ni3 sheetState = (ni3) this.first;
                    CoroutineScope coroutineScope = (CoroutineScope) this.second;
                    // Asks sheetState.c.d whether PartiallyExpanded is acceptable, and only then
                    // passes a gd2 block for sheetState to d34.K. TRUE is returned either way.
                    if (((Boolean) sheetState.c.d.invoke(SheetValue.PartiallyExpanded)).booleanValue()) {
                        d34.K(coroutineScope, null, new gd2(sheetState, null, 7), 3);
                    }
                    return Boolean.TRUE;
                }
                default: {
                    xl listener = (xl) this.first;
                    b33 callback = (b33) this.second;
                    // Runs the callback only while listener.h_2 reads 0; any other value skips it,
                    // and Unit is returned in both cases.
                    if (listener.h_2.get() == 0) {
                        callback.invoke();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Catches everything, including the ClassCastException from a mismatched capture, and
            // rethrows the same object, so callers see the original type and stack trace.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T checks nothing and the original throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...), so that the path visibly ends there.
        throw (T) thrown;
    }
}
