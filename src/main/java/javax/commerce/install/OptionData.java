package javax.commerce.install;

import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.gui.CWCheckbox;

/**
 * Options matching stored Manifests to user selected actions.
 */
class OptionData 
{
    CassetteDescriptor cid;

    CWCheckbox selectedCB;

    CWCheckbox neverCB;

    boolean required;
    
    /**
     * The checkboxes stay null and required stays false until the caller sets them.
     */
    OptionData(CassetteDescriptor cid) 
    {
        this.cid = cid;
    }
}
