package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Different rules to use to calculate anchors' strength
 */
public enum AnchorCalculationRule implements XMLExportableEnum<AnchorCalculationRule> {

	LENGTH_GROUT_PRORATA {
		@Override
		public String toString() {
			return Resource.getLabel("length_grout_prorata");
		}
	},
	ALL_OR_NOTHING {
		@Override
		public String toString() {
			return Resource.getLabel("all_or_nothing");
		}
	};

	/**
	 * Converts the legacy PRJ parameter to the equivalent anchor calculation rule.
	 * @param prjCode  the PRJ code for calculation rule
	 * @return the corresponding rule
	 */
	public static AnchorCalculationRule getAnchorCalculationRuleFromPRJ(int prjCode) {
		// Only code 1 gives the grout-length prorata rule; every other value, including 0 and
		// negatives, gives all-or-nothing.
		return prjCode == 1 ? AnchorCalculationRule.LENGTH_GROUT_PRORATA : AnchorCalculationRule.ALL_OR_NOTHING;
	}

}
