/*
 * Resolves a color resource through ResourcesCompat, so themed colors use the given theme.
 */
package br.com.dorlato.mobypharma.core.utils

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

class StringUtil {
    fun getResourceColor(id: Int, resources: Resources, theme: Resources.Theme) = ResourcesCompat.getColor(resources, id, theme)
}
