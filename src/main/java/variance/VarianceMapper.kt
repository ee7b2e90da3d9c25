package variance

import types.CriteriaExistsBinding

val CriteriaExistsBinding.variance
    get() = when(this) {
        CriteriaExistsBinding.INVARIANT -> Variance.INV
        CriteriaExistsBinding.IN_VARIANCE -> Variance.IN
        CriteriaExistsBinding.OUT_VARIANCE -> Variance.OUT
    }
