/*
 * Maps kotlin-reflect's internal Variance to the public KVariance, with one case for each
 * constant.
 */
package variance

import kotlin.reflect.KVariance
import kotlin.reflect.jvm.internal.impl.types.Variance

val Variance.variance: KVariance
    get() = when(this) {
        Variance.INVARIANT -> KVariance.INVARIANT
        Variance.IN_VARIANCE -> KVariance.IN
        Variance.OUT_VARIANCE -> KVariance.OUT
    }
