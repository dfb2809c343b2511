/*
 * Uses DefaultItemAnimator's animations unchanged, under its own name.
 */
package unnamed

import androidx.recyclerview.widget.DefaultItemAnimator

class CityItemAnimator : DefaultItemAnimator()
