package app.digest.ui

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.nativead.NativeAd

/**
 * The digest list screen. So far only its shared native ad slot is here (read and filled by the
 * digest ad cell); the screen itself (HomeUi as its view, the digest fetch, onPositionChanged)
 * is still to be written.
 */
class DigestFragment : Fragment() {

    companion object {
        /** The native ad loaded for the digest list, shared by every digest ad cell. */
        var nativeAd: NativeAd? = null
    }
}
