package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

/**
 * Jeu de coefficients partiels de sécurité, écrit dans le projet ou dans la base des jeux.
 */
public class StandardSafetyFactorSet implements SafetyFactorSet, XMLExportable<StandardSafetyFactorSet, StandardSafetyFactorSet.StandardSafetyFactorSetImporter> {

	/**
	 * Relit un jeu écrit par {@link StandardSafetyFactorSet#exportToXML(String)}. Le coefficient Γs3 des anciens
	 * fichiers n'est plus pris en compte : lu dans un projet (référence "project"), il est laissé dans la référence
	 * "safetyFactorSet&lt;rang du jeu&gt;GammaS3" pour que l'ouverture avertisse l'utilisateur. Un jeu écrit sans
	 * Γpl le reçoit unitaire.
	 */
	public static class StandardSafetyFactorSetImporter implements XMLImporter<StandardSafetyFactorSet> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public StandardSafetyFactorSet importFromXML(SmartElement specification, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Only files that carry gammaS3 take this branch. The value is never given to the new
			// set.
			if (specification.attributeExists2("gammaS3")) {
				try {
					// Without a "project" reference the lookup throws, and the catch below skips
					// the warning.
					Project project = referenceContainer.getReference("project");
					// The key uses the number of sets the project already holds when this one is
					// read. With two sets already present, the key is "safetyFactorSet2GammaS3".
					referenceContainer.addReference("safetyFactorSet" + project.getSafetyFactorSetCount() + "GammaS3",
							specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaS3"));
				} catch (ReferenceNotFoundException e) {
					// jeu lu hors d'un projet (base des jeux) : rien à signaler
				}
			}
			// The name has no default. A missing gammaPl becomes 1.0.
			return new StandardSafetyFactorSet(specification.getAttributeValue2("name"),
					specification.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPl", 1.0));
		}
	}

	/** Nom du jeu. */
	private final String name;
	/** Coefficient partiel sur la pression limite pressiométrique. */
	private final double gammaPl;

	/**
	 * Constructeur.
	 * @param name nom du jeu
	 * @param gammaPl coefficient partiel Γpl sur la pression limite pressiométrique
	 */
	public StandardSafetyFactorSet(String name, double gammaPl) {
		this.name = name;
		this.gammaPl = gammaPl;
	}

	@Override
	public String getName() { return name; }

	@Override
	public double getGammaPl() { return gammaPl; }

	/**
	 * {@inheritDoc} Les coefficients étant sans dimension, la copie ne dépend pas du projet.
	 */
	@Override
	public StandardSafetyFactorSet cloneSafetyFactorSet(Project project) {
		// The project argument is not used. The copy only repeats the name and gammaPl.
		return new StandardSafetyFactorSet(name, gammaPl);
	}

	/** {@inheritDoc} Le jeu de coefficients n'a pas de contrôle propre. */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// No control is added. The given set is returned as it was received.
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("jeu_coefficients");
	}

	@Override
	public SmartElement exportToXML(String intendedName) {
		SmartElement specification = new DefaultSmartElement(intendedName);
		specification.setAttribute2("type", getClass().getSimpleName());
		specification.setAttribute2("name", name);
		specification.setAttribute2("gammaPl", gammaPl);
		return specification;
	}
}
