package com.syvoria.datacandy.listener;

/**
 * Implemented by fragments in the main container; MainActivity casts the top fragment to this
 * type.
 */
public interface OnBackPressListener {
    /**
     * Check if fragment can go back
     *
     * @return <code>true</code> if action was handled<br/>
     * <code>false</code> if action was not performed
     */
    public boolean onBackPressed();
}
