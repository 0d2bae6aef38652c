/*
 * Base for load family members: name, group and signature all come from the owning family through
 * getFamily.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.talren.business.family.AbstractMember;

public abstract class VirtualLoad<L extends VirtualLoad<L, F>,
                                  F extends LoadFamily<F, L>>
        extends AbstractMember
        implements CompiledLoad {
    protected VirtualLoad(int index) {
        super(index);
    }

    /**
     * Example: member "A" in family "F" gives A (label "F"), where the label is the localized
     * family word.
     */
    public String getActivableName() {
        return getName() + " (" + Resource.getLabel("famille") + " \""
                + getFamily().getName() + "\")";
    }

    public abstract F getFamily();

    @Override
    public String getPaintName() {
        return getName();
    }

    @Override
    public ReadOnlyLoadGroup getGroup() {
        return getFamily().getGroup();
    }

    @Override
    public LoadSignature getSignature() {
        // A new signature is built on each call from the family and this member's index.
        return new VirtualLoadSignature(getFamily(), index);
    }
}
