/*
 * Implements many small one-argument callbacks in a single Function1 class, choosing the behaviour
 * by an integer kind and reading two captured objects plus the call argument. Some cases release
 * or detach something. Several effect setups register something and return a DisposeAction. Draw
 * callbacks draw the content and then paint over it, pointer tests update a shared Toggle, one
 * case routes a scroll delta, and others build layout slots or call screen-level Kotlin functions.
 * The casts applied to capturedFirst and capturedSecond depend entirely on kind, so a mismatched
 * pairing at construction only fails, with ClassCastException, when invoke runs.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import com.selritix.GameInfo;
import com.selritix.ui.emulation.EmulationMenuScreenKt;
import com.selritix.ui.emulation.EmulationMenuViewModel;
import com.selritix.ui.home.HomeScreenKt;
import com.selritix.ui.home.HomeViewModel;
import com.selritix.ui.settings.InfoTabKt;
import com.selritix.ui.settings.LibraryFoldersKt;
import com.selritix.ui.settings.Ps1SettingsEditor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class BoundLambda implements Function1 {
    /**
     * Selects the branch in invoke; values 0 to 27 have their own cases and any other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * Untyped on purpose: each case casts these two captures to whatever types that case expects.
     */
    public final Object capturedFirst;
    public final Object capturedSecond;

    public BoundLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.capturedFirst = first;
        this.capturedSecond = second;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                // Kinds 0 and 13 both call unsubscribe on the captured subscription or handle and
                // ignore the call argument.
                Unsubscriber unsubscriber = (Unsubscriber) capturedFirst;
                Subscription subscription = (Subscription) capturedSecond;
                unsubscriber.unsubscribe(subscription);
                return Unit.INSTANCE;
            }
            case 1: {
                ActiveSlot slot = (ActiveSlot) capturedFirst;
                PendingState pending = (PendingState) capturedSecond;
                // The job is cancelled and the slot cleared before the pending node is completed.
                ActiveJob job = slot.job;
                if (job != null) job.cancel();
                slot.job = null;
                Node node = pending.node;
                if (node != null) {
                    Object outcome;
                    // Keep trying to complete the node while it asks for another attempt.
                    do {
                        // The loop repeats only while tryComplete returns RETRY; DONE, WAITING or
                        // any other result ends it after that attempt.
                        outcome = node.tryComplete(node.currentState(), Unit.INSTANCE);
                    } while (outcome != CompletionMarkers.DONE && outcome != CompletionMarkers.WAITING
                            && outcome == CompletionMarkers.RETRY);
                }
                // Cleared whether or not a node was present, so a second call finds nothing left
                // to complete.
                pending.node = null;
                return Unit.INSTANCE;
            }
            case 2: {
                Navigator navigator = (Navigator) capturedFirst;
                Request request = (Request) capturedSecond;
                DisposableEffectScope scope = (DisposableEffectScope) arg;
                Registry registry = navigator.registry;
                // A direct registry takes precedence; the binding path builds a handler from the
                // request's host and registers it with the binding target's registry instead.
                if (registry != null) {
                    Registry.register(registry, request.target);
                } else if (navigator.binding != null) {
                    Host host = request.host;
                    Handler handler = host.createNavigationEventHandler$activity(new HandlerArgs(null, host));
                    Registry.register(navigator.binding.target().registry, handler);
                } else {
                    // Neither a registry nor a binding is set, so nothing is registered and null
                    // is returned in place of a disposal action.
                    Holder.fail("Unreachable");
                    return null;
                }
                return new DisposeAction(0, navigator, request);
            }
            case 3: {
                CoroutineScope menu = (CoroutineScope) capturedFirst;
                Controller controller = (Controller) capturedSecond;
                Event event = (Event) arg;
                // Each event starts a new coroutine in the captured scope that runs an
                // EventCollector for that event and controller.
                ListBuilderKt.launch(menu, null, new EventCollector(event, controller, null, 6), 3);
                return Unit.INSTANCE;
            }
            case 4: {
                Painter painter = (Painter) capturedFirst;
                Brush brush = (Brush) capturedSecond;
                ContentDrawScope canvas = (ContentDrawScope) arg;
                // Drawing the content first makes the brush paint land on top of it; kinds 5 and 9
                // keep the same order.
                canvas.drawContent();
                Painters.paint(canvas, painter, brush, 0.0f, null, 60);
                return Unit.INSTANCE;
            }
            case 5: {
                Layer layer = (Layer) capturedFirst;
                Brush brush = (Brush) capturedSecond;
                ContentDrawScope canvas = (ContentDrawScope) arg;
                canvas.drawContent();
                // Kind 5 differs from kind 4 only in reading the painter from the captured layer.
                Painters.paint(canvas, layer.painter, brush, 0.0f, null, 60);
                return Unit.INSTANCE;
            }
            case 6: {
                Cleanup cleanup = (Cleanup) capturedFirst;
                Token token = (Token) capturedSecond;
                cleanup.owner.release(token);
                return Unit.INSTANCE;
            }
            case 7: {
                Predicate predicate = (Predicate) capturedFirst;
                Toggle toggle = (Toggle) capturedSecond;
                boolean hit = ((PointerEvent) arg).matches(predicate);
                // The toggle is sticky: once a hit is seen it stays true, so this returns true
                // until the first matching event and false on every call after that, even for
                // misses.
                toggle.active = toggle.active || hit;
                return Boolean.valueOf(!toggle.active);
            }
            case 8: {
                Target target = (Target) capturedFirst;
                Toggle toggle = (Toggle) capturedSecond;
                boolean hit = ((PointerEvent) arg).contains(target);
                toggle.active = toggle.active || hit;
                return Boolean.valueOf(!toggle.active);
            }
            case 9: {
                Overlay overlay = (Overlay) capturedFirst;
                Brush brush = (Brush) capturedSecond;
                ContentDrawScope canvas = (ContentDrawScope) arg;
                canvas.drawContent();
                // The overlay is painted while either state is true, so it stays visible through
                // hover even when visibleState is false.
                if (((Boolean) overlay.visibleState.getValue()).booleanValue()
                        || ((Boolean) overlay.hoveredState.getValue()).booleanValue()) {
                    Painters.paintOverlay(canvas, brush, 0L, 0L, 0.0f, null, 126);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                Dispatch dispatch = (Dispatch) capturedFirst;
                Scroll scroll = (Scroll) capturedSecond;
                long v = ((PointerInput) arg).packedValue;
                // The packed offset is negated when the scroll is reversed, so a delta of 12
                // becomes -12.
                long scaled = Offsets.times(v, scroll.reverse ? -1.0f : 1.0f);
                Orientation orientation = scroll.orientation;
                Spec spec = Defaults.spec;
                float value = Float.intBitsToFloat(
                        (int) (orientation == Orientation.Vertical ? scaled & 0xFFFFFFFFL : scaled >> 32));
                // Tag 0 sends the delta through a scrollable node after converting it; every other
                // tag hands it straight to a drag target.
                switch (dispatch.tag) {
                    case 0:
                        Scrollable inner = (Scrollable) dispatch.target;
                        Dispatcher.scroll(inner.node, inner.convert(value));
                        break;
                    default:
                        ((Drag) dispatch.target).dragBy(value);
                        break;
                }
                return Unit.INSTANCE;
            }
            case 11: {
                EmulationMenuViewModel vm = (EmulationMenuViewModel) capturedFirst;
                ScrollState scroll = (ScrollState) capturedSecond;
                return EmulationMenuScreenKt.performancePaneBinding(vm, scroll, (Boolean) arg);
            }
            case 12: {
                EmulationMenuViewModel vm = (EmulationMenuViewModel) capturedFirst;
                Function0 onDismiss = (Function0) capturedSecond;
                return EmulationMenuScreenKt.screenEffect(vm, onDismiss, (DisposableEffectScope) arg);
            }
            case 13: {
                Unsubscriber unsubscriber = (Unsubscriber) capturedFirst;
                Handle handle = (Handle) capturedSecond;
                unsubscriber.unsubscribe(handle);
                return Unit.INSTANCE;
            }
            case 14: {
                Poster poster = (Poster) capturedFirst;
                Callback callback = (Callback) capturedSecond;
                poster.handler.removeCallbacks(callback);
                return Unit.INSTANCE;
            }
            case 15: {
                Range groupRange = (Range) capturedFirst;
                Range allRanges = (Range) capturedSecond;
                RegexMatch match = (RegexMatch) arg;
                // -1 marks an unset start, so only the first match fixes where the group begins.
                if (groupRange.startIndex == -1) {
                    Matcher m = ((MatcherMatch) match).matcher;
                    groupRange.startIndex = RangesKt.until(m.start(), m.end()).getFirst();
                }
                Matcher m = ((MatcherMatch) match).matcher;
                // Updated on every match to the match end, since last + 1 of start until end
                // equals end; a match from 3 to 7 gives start 3 and end 7, and an empty match at 5
                // gives 5 for both.
                allRanges.startIndex = RangesKt.until(m.start(), m.end()).getLast() + 1;
                // An empty string is returned for every match.
                return "";
            }
            case 16: {
                HomeViewModel vm = (HomeViewModel) capturedFirst;
                Function0 menu = (Function0) capturedSecond;
                return HomeScreenKt.homeScreenEffect(vm, menu, (DisposableEffectScope) arg);
            }
            case 17: {
                Launcher launcher = (Launcher) capturedFirst;
                Listener listener = (Listener) capturedSecond;
                launcher.sink.attach(listener);
                // The listener is attached before the running flag is set, and the returned action
                // carries both the launcher and the listener.
                launcher.running.setValue(Boolean.TRUE);
                return new DisposeAction(1, launcher, listener);
            }
            case 18: {
                Context ctx = (Context) capturedFirst;
                GameInfo game = (GameInfo) capturedSecond;
                return InfoTabKt.openUri(ctx, game, (Uri) arg);
            }
            case 19: {
                Measurer measurer = (Measurer) capturedFirst;
                Layout layout = (Layout) capturedSecond;
                // Assigns consecutive numbers from result.start and running positions from the
                // summed sizes. Weights 2, 1 and 3 with start 4 give numbers 4, 5 and 6 at
                // positions 0, 2 and 3.
                MeasureResult result = measurer.measure((Integer) arg);
                int number = result.start;
                List spans = result.sizes;
                ArrayList out = new ArrayList<>(spans.size());
                int position = 0;
                for (int i = 0; i < spans.size(); i++) {
                    // The cast truncates any fractional weight, so 2.7 counts as 2.
                    int size = (int) ((Span) spans.get(i)).weight;
                    long contentConstraints = layout.offset(position, size);
                    Constraints constraints = new Constraints(contentConstraints);
                    out.add(new LabeledOption(number, constraints));
                    number++;
                    position += size;
                }
                return out;
            }
            case 20: {
                Layout layout = (Layout) capturedFirst;
                Placer placer = (Placer) capturedSecond;
                int index = ((Integer) arg).intValue();
                Measurer measurer = layout.measurer;
                int lines = measurer.count;
                // The item is placed from position 0 across the slot returned for its index.
                int span = measurer.slotFor(index);
                long start = layout.offset(0, span);
                return placer.place(index, 0, span, start, placer.lane);
            }
            case 21: {
                Store store = (Store) capturedFirst;
                Object item = capturedSecond;
                DisposableEffectScope scope = (DisposableEffectScope) arg;
                // The item is registered when the effect starts, and the returned action holds the
                // store and item.
                store.items.register(item);
                return new DisposeAction(2, store, item);
            }
            case 22: {
                Owner owner = (Owner) capturedFirst;
                Options options = (Options) capturedSecond;
                Map slots = (Map) arg;
                return new Store(owner, slots, options);
            }
            case 23: {
                List folders = (List) capturedFirst;
                Context ctx = (Context) capturedSecond;
                return LibraryFoldersKt.addFolder(folders, ctx, (Uri) arg);
            }
            case 24: {
                Ps1SettingsEditor editor = (Ps1SettingsEditor) capturedFirst;
                String key = (String) capturedSecond;
                return LibraryFoldersKt.updateFolderSetting(editor, key, (Boolean) arg);
            }
            case 25: {
                List items = (List) capturedFirst;
                LayoutContext context = (LayoutContext) capturedSecond;
                PlacementScope scope = (PlacementScope) arg;
                // select may return null, in which case nothing is placed.
                ArrayList placements = Shapes.select(items, (Function0) context.style);
                if (placements != null) {
                    for (int i = 0; i < placements.size(); i++) {
                        LabeledOption placement = (LabeledOption) placements.get(i);
                        Placeable placeable = (Placeable) placement.placeable;
                        Function0 offsetFn = (Function0) placement.offset;
                        // A placement with no offset function is placed at the zero packed offset.
                        long offset = offsetFn != null ? ((InputChange) offsetFn.invoke()).packedValue : 0L;
                        PlacementScope.placeAt(scope, placeable, offset);
                    }
                }
                return Unit.INSTANCE;
            }
            case 26: {
                Scaler scaler = (Scaler) capturedFirst;
                Animation anim = (Animation) capturedSecond;
                Dimensions dims = (Dimensions) arg;
                float a = scaler.source.measure.current();
                // The low 32 bits of the packed size are read as the float b.
                float b = Float.intBitsToFloat((int) (((MutableSize) dims).packedSize & 0xFFFFFFFFL));
                // Nothing changes when either value is NaN or b is zero, and the zero check keeps
                // (a + b) / b defined.
                if (!Float.isNaN(a) && !Float.isNaN(b))
                    if (b != 0.0f) {
                        float value = ((Number) anim.value()).floatValue();
                        float scaledWidth = Scaling.horizontal(dims, value);
                        MutableSize mutableSize = (MutableSize) dims;
                        mutableSize.setWidth(scaledWidth);
                        mutableSize.setHeight(Scaling.vertical(dims, value));
                        // With a = 10 and b = 40 the ratio passed is 50 / 40 = 1.25.
                        mutableSize.setScale(Interp.lerp(0.5f, (a + b) / b));
                    }
                return Unit.INSTANCE;
            }
            case 27: {
                String tag = (String) capturedFirst;
                Function0 onClick = (Function0) capturedSecond;
                SemanticsBuilder builder = (SemanticsBuilder) arg;
                PropertyRef property = Tags.table[11];
                // Sets the text key, applies the tag, then installs the click action wrapping
                // onClick.
                builder.set(SemanticKeys.text, 1.0f);
                Tags.apply(tag, builder);
                Click click = new Click(onClick, 0);
                builder.set(Actions.onClick, new Wrapper(null, click));
                return Unit.INSTANCE;
            }
            default: {
                Buffer buffer = (Buffer) capturedFirst;
                Sink sink = (Sink) capturedSecond;
                // Every argument reaching the default branch is kept with the captured sink in the
                // buffer's list.
                buffer.items.add(new Entry(arg, sink));
                return Unit.INSTANCE;
            }
        }
    }
}
