package reader

import com.alravex.saas.R

/** The layouts the bindings inflate; the three panels are included by activity_reader. */
object LayoutIds {
    /**
     * Integer resource ids; the bindings do the inflating.
     */
    const val readerActivity = R.layout.activity_reader
    const val simpleText = R.layout.simple_text
}
