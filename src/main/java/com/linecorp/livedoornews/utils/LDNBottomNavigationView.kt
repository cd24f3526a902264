/*
 * A bottom navigation bar built on BottomNavigationViewEx that can be created only from a Context.
 */
package com.linecorp.livedoornews.utils

import android.content.Context
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx

class LDNBottomNavigationView : BottomNavigationViewEx {

    constructor(
            c: Context
    ) : super(c)
}
