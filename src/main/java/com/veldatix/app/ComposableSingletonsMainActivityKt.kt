package com.veldatix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Composable lambdas of MainActivity that capture nothing, created once and shared.
internal object `ComposableSingletons$MainActivityKt` {
	/**
	 * Each entry is built once, when this object is first used, and then reused. A call site
	 * therefore passes the same instance on every recomposition, and Compose can skip a child
	 * whose only input would be this lambda. The first argument is the group key that
	 * composableLambdaInstance records for this lambda in the composition, so keep it unchanged
	 * while the body stays the same. The false argument leaves the instance untracked, which suits
	 * a body that captures nothing. A body that starts capturing changing values no longer fits in
	 * this shared object.
	 */
	internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(-1881949230,
		false, `ComposableSingletons$MainActivityKt$1`.INSTANCE) as (Composer, Int) -> Unit

	/**
	 * The inner class suffix does not follow the entry index: lambda_2 wraps $12 and lambda_10
	 * wraps $2. Find a body by the class name it is given, not by counting entries. The cast to a
	 * function type is not checked against the parameter types. If the wrapped body expects a
	 * different receiver, argument or arity, the mismatch shows up only when Compose invokes it,
	 * as a ClassCastException.
	 */
	internal val lambda_2: (AnimatedVisibilityScope, Composer, Int) -> Unit = composableLambdaInstance(-1500415332,
		false, `ComposableSingletons$MainActivityKt$12`.INSTANCE) as (AnimatedVisibilityScope, Composer, Int) -> Unit

	/**
	 * The RowScope receiver makes this entry fit row-scoped content slots, and its body may use
	 * RowScope modifiers such as weight. Moving it to a slot with another receiver type fails to
	 * compile, not at run time.
	 */
	internal val lambda_3: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1573490789,
		false, `ComposableSingletons$MainActivityKt$23`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_4: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1003894440,
		false, `ComposableSingletons$MainActivityKt$34`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	/**
	 * A LazyGridItemScope entry fits the item content of a lazy grid. It cannot be swapped with
	 * the LazyItemScope entries used for lazy lists, even when the bodies look alike.
	 */
	internal val lambda_5: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(688827376,
		false, `ComposableSingletons$MainActivityKt$45`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_6: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(1962396984,
		false, `ComposableSingletons$MainActivityKt$56`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_7: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(1267021163,
		false, `ComposableSingletons$MainActivityKt$58`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_8: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1691043125,
		false, `ComposableSingletons$MainActivityKt$59`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_9: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(1969176280,
		false, `ComposableSingletons$MainActivityKt$60`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_10: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1601030403,
		false, `ComposableSingletons$MainActivityKt$2`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_11: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(689087157,
		false, `ComposableSingletons$MainActivityKt$3`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	/**
	 * The Triple of three Strings is the target state handed in by AnimatedContent on each
	 * transition. It arrives as an argument rather than a captured value, which is why this lambda
	 * can be shared. During a transition it can run for the outgoing and incoming states at the
	 * same time, so the body must rely only on the Triple it is given.
	 */
	internal val lambda_12: (AnimatedContentScope, Triple<String, String, String>, Composer, Int) -> Unit = composableLambdaInstance(-603748711,
		false, `ComposableSingletons$MainActivityKt$4`.INSTANCE) as (AnimatedContentScope, Triple<String, String, String>, Composer, Int) -> Unit

	/**
	 * The trailing Int in every entry is the change mask that Compose supplies at invocation. Only
	 * Compose passes it, never app code.
	 */
	internal val lambda_13: (Composer, Int) -> Unit = composableLambdaInstance(-393907501,
		false, `ComposableSingletons$MainActivityKt$5`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_14: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1833571934,
		false, `ComposableSingletons$MainActivityKt$6`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_15: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-910305219,
		false, `ComposableSingletons$MainActivityKt$7`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_16: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1094425789,
		false, `ComposableSingletons$MainActivityKt$8`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_17: (Composer, Int) -> Unit = composableLambdaInstance(-434191600,
		false, `ComposableSingletons$MainActivityKt$9`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_18: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-792242090,
		false, `ComposableSingletons$MainActivityKt$10`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_19: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1306007296,
		false, `ComposableSingletons$MainActivityKt$11`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_20: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(242048333,
		false, `ComposableSingletons$MainActivityKt$13`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_21: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1734820920,
		false, `ComposableSingletons$MainActivityKt$14`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_22: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(457733494,
		false, `ComposableSingletons$MainActivityKt$15`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_23: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1983491920,
		false, `ComposableSingletons$MainActivityKt$16`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_24: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1678845669,
		false, `ComposableSingletons$MainActivityKt$17`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_25: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1704687272,
		false, `ComposableSingletons$MainActivityKt$18`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_26: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-611918440,
		false, `ComposableSingletons$MainActivityKt$19`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_27: (Composer, Int) -> Unit = composableLambdaInstance(-1224740833,
		false, `ComposableSingletons$MainActivityKt$20`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_28: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-832542649,
		false, `ComposableSingletons$MainActivityKt$21`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_29: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1113853664,
		false, `ComposableSingletons$MainActivityKt$22`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_30: (LazyGridItemScope, Composer, Int) -> Unit = composableLambdaInstance(1389543128,
		false, `ComposableSingletons$MainActivityKt$24`.INSTANCE) as (LazyGridItemScope, Composer, Int) -> Unit

	internal val lambda_31: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-860328566,
		false, `ComposableSingletons$MainActivityKt$25`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_32: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1476537849,
		false, `ComposableSingletons$MainActivityKt$26`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_33: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1761417346,
		false, `ComposableSingletons$MainActivityKt$27`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_34: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-750168202,
		false, `ComposableSingletons$MainActivityKt$28`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_35: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(2080229626,
		false, `ComposableSingletons$MainActivityKt$29`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_36: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1402873525,
		false, `ComposableSingletons$MainActivityKt$30`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_37: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-791848460,
		false, `ComposableSingletons$MainActivityKt$31`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_38: (Composer, Int) -> Unit = composableLambdaInstance(1398819132,
		false, `ComposableSingletons$MainActivityKt$32`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_39: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1445934780,
		false, `ComposableSingletons$MainActivityKt$33`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_40: (Composer, Int) -> Unit = composableLambdaInstance(-1131508153,
		false, `ComposableSingletons$MainActivityKt$35`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_41: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1793225295,
		false, `ComposableSingletons$MainActivityKt$36`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_42: (Composer, Int) -> Unit = composableLambdaInstance(1562144829,
		false, `ComposableSingletons$MainActivityKt$37`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_43: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-730381243,
		false, `ComposableSingletons$MainActivityKt$38`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_44: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1298911567,
		false, `ComposableSingletons$MainActivityKt$39`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_45: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1839738230,
		false, `ComposableSingletons$MainActivityKt$40`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_46: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1982212809,
		false, `ComposableSingletons$MainActivityKt$41`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_47: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1054577878,
		false, `ComposableSingletons$MainActivityKt$42`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_48: (Composer, Int) -> Unit = composableLambdaInstance(585486193,
		false, `ComposableSingletons$MainActivityKt$43`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_49: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(668845915,
		false, `ComposableSingletons$MainActivityKt$44`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_50: (Composer, Int) -> Unit = composableLambdaInstance(45409126,
		false, `ComposableSingletons$MainActivityKt$46`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_51: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(397508870,
		false, `ComposableSingletons$MainActivityKt$47`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit

	internal val lambda_52: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-2136597017,
		false, `ComposableSingletons$MainActivityKt$48`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_53: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-599002250,
		false, `ComposableSingletons$MainActivityKt$49`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_54: (Composer, Int) -> Unit = composableLambdaInstance(-115230213,
		false, `ComposableSingletons$MainActivityKt$50`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_55: (Composer, Int) -> Unit = composableLambdaInstance(-1399141380,
		false, `ComposableSingletons$MainActivityKt$51`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_56: (Composer, Int) -> Unit = composableLambdaInstance(538367635,
		false, `ComposableSingletons$MainActivityKt$52`.INSTANCE) as (Composer, Int) -> Unit

	internal val lambda_57: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1095664585,
		false, `ComposableSingletons$MainActivityKt$53`.INSTANCE) as (RowScope, Composer, Int) -> Unit

	internal val lambda_58: (Composer, Int) -> Unit = composableLambdaInstance(1863585230,
		false, `ComposableSingletons$MainActivityKt$54`.INSTANCE) as (Composer, Int) -> Unit

	/**
	 * This is the loading slot of a coil SubcomposeAsyncImage, and its second parameter is fixed
	 * to AsyncImagePainter.State.Loading. Passing it to the success slot would not type-check, so
	 * keep the State subtype matched to the slot.
	 */
	internal val lambda_59: (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Int) -> Unit = composableLambdaInstance(1679095873,
		false, `ComposableSingletons$MainActivityKt$55`.INSTANCE) as (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading, Composer, Int) -> Unit

	/**
	 * This is the success slot counterpart of lambda_59. It receives
	 * AsyncImagePainter.State.Success, whose result holds the loaded image, and runs only after
	 * the request has succeeded.
	 */
	internal val lambda_60: (SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Int) -> Unit = composableLambdaInstance(1533200923,
		false, `ComposableSingletons$MainActivityKt$57`.INSTANCE) as (SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Int) -> Unit
}
