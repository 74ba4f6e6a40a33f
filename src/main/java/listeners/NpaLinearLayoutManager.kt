package listeners

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * LinearLayoutManager without predictive item animations, so list updates made while a layout is
 * running cannot trip RecyclerView's inconsistency check. LinearLayoutManager does not use the
 * context it is built with, so the (orientation, ...) form passes none.
 */
class NpaLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context)

    constructor(orientation: Int, unused1: Int, unused2: Int) :
        super(null as Context?, orientation, false)

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
