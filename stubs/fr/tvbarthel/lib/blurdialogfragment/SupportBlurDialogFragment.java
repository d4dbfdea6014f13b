/*
 * Stand-in for BlurDialogFragment's SupportBlurDialogFragment, which no registry here serves.
 * CouponDialog extends it and overrides none of its members, so it is a plain androidx
 * DialogFragment that blurs nothing.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import androidx.fragment.app.DialogFragment;

public class SupportBlurDialogFragment extends DialogFragment {
}
