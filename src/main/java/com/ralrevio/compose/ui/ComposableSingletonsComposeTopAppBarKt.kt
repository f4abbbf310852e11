/*
 * Holds six shared composable lambda values, each created once on first access of this object by
 * wrapping one of the singleton function objects in a composable lambda instance with a fixed key
 * and the tracked flag false. Each key equals the one its singleton passes to traceEventStart.
 * lambda-2 and lambda-4 also take a RowScope; the others take only a Composer and change bits.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Unit

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsComposeTopAppBarKt {
  internal val `lambda-1`: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1015364014,
      false, ComposableSingletonsComposeTopAppBarKt1) as Function2<Composer?, Int, Unit>

  internal val `lambda-2`: Function3<RowScope, Composer?, Int, Unit> =
      composableLambdaInstance(-900717776, false, ComposableSingletonsComposeTopAppBarKt2) as Function3<RowScope, Composer?, Int, Unit>

  internal val `lambda-3`: Function2<Composer?, Int, Unit> = composableLambdaInstance(-8719598, false,
      ComposableSingletonsComposeTopAppBarKt3) as Function2<Composer?, Int, Unit>

  internal val `lambda-4`: Function3<RowScope, Composer?, Int, Unit> =
      composableLambdaInstance(272073332, false, ComposableSingletonsComposeTopAppBarKt4) as Function3<RowScope, Composer?, Int, Unit>

  internal val `lambda-5`: Function2<Composer?, Int, Unit> =
      composableLambdaInstance(1032689518, false, ComposableSingletonsComposeTopAppBarKt5) as Function2<Composer?, Int, Unit>

  internal val `lambda-6`: Function2<Composer?, Int, Unit> =
      composableLambdaInstance(2127515951, false, ComposableSingletonsComposeTopAppBarKt6) as Function2<Composer?, Int, Unit>
}
