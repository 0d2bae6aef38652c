package evrilio.talren.gui.undo;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Load;
import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityProviderPrototype;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Mémoires des réglages que les phases et les situations portent sur les charges, les renforcements et les
 * paramètres variables du projet courant. Une édition qui ajoute ou retire une charge ou un renforcement les mémorise
 * avant son changement ({@code store}) et les remet en place quand elle est défaite ({@code restore}), car la
 * synchronisation du projet oublie les réglages des objets retirés.
 */
public final class MemoryEdit {

    /**
     * This class only groups the nested memories and is never instantiated.
     */
    private MemoryEdit() {
    }

    /**
     * Mémoire des activations des renforcements (et de leurs groupes) dans les phases.
     */
    public static class ReinforcementMemory {

        /**
         * The map is keyed by Stage object. A stage created after store has no entry and is left
         * as it is on restore.
         */
        private final Map<Stage, Map<ReinforcementSignature, Boolean>> enabledReinforcements = new HashMap<>();

        /** Mémorise les activations de chaque phase du projet courant. */
        public void store() {
            final Project project = ProjectUtils.getProject();
            // Clearing here means a second store keeps nothing from stages that are gone since.
            enabledReinforcements.clear();
            for (final Stage stage : project.getStages()) {
                final Map<ReinforcementSignature, Boolean> enabled = new HashMap<>();
                // This covers compiled reinforcement signatures and group signatures. A group
                // shared by several reinforcements is taken once because of distinct.
                Stream.concat(project.getCompiledReinforcements().stream().map(CompiledReinforcement::getSignature),
                        project.getReinforcements().stream().map(Reinforcement::getGroups).flatMap(Sequence::stream)
                                .distinct().map(ReinforcementGroup::getSignature))
                        .forEach(signature -> enabled.put(signature, stage.isReinforcementEnabled(signature)));
                enabledReinforcements.put(stage, enabled);
            }
        }

        /** Remet les activations mémorisées des renforcements qui sont dans le projet courant. */
        public void restore() {
            final Project project = ProjectUtils.getProject();
            for (final Stage stage : project.getStages()) {
                // This is null for a stage that did not exist at store time.
                final Map<ReinforcementSignature, Boolean> enabled = enabledReinforcements.get(stage);
                if (enabled != null) {
                    enabled.forEach((signature, value) -> {
                        // Only signatures still valid in the current project are set back. Objects
                        // removed since store are skipped.
                        if (signature.isSignatureValid(project)) {
                            stage.setReinforcementEnabled(signature, value);
                        }
                    });
                }
            }
        }
    }

    /**
     * Mémoire des réglages des charges (et de leurs groupes) : activation et coefficient multiplicateur dans les
     * phases, prise en compte dans la recherche de la surcharge limite (XQ) des situations.
     */
    public static class LoadMemory {

        private final Map<Stage, Map<LoadSignature, Boolean>> enabledLoads = new HashMap<>();
        private final Map<Stage, Map<LoadSignature, Double>> qMultiplicators = new HashMap<>();
        private final Map<Situation, Map<LoadSignature, Boolean>> loadsEnabledForXQ = new HashMap<>();

        /** Mémorise les réglages des charges dans chaque phase et chaque situation du projet courant. */
        public void store() {
            final Project project = ProjectUtils.getProject();
            // The signature list is built once and reused for every stage and every situation
            // below.
            final Sequence<LoadSignature> signatures = new SmartList<>(Stream.concat(
                    project.getCompiledLoads().stream().map(CompiledLoad::getSignature),
                    project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct()
                            .map(LoadGroup::getSignature)).toArray(LoadSignature[]::new));
            // All three maps are cleared together, so they always describe the same store.
            enabledLoads.clear();
            qMultiplicators.clear();
            loadsEnabledForXQ.clear();
            for (final Stage stage : project.getStages()) {
                final Map<LoadSignature, Boolean> enabled = new HashMap<>();
                final Map<LoadSignature, Double> multiplicators = new HashMap<>();
                for (final LoadSignature signature : signatures) {
                    enabled.put(signature, stage.isLoadEnabled(signature));
                    multiplicators.put(signature, stage.getQMultiplicatorForLoad(signature));
                }
                enabledLoads.put(stage, enabled);
                qMultiplicators.put(stage, multiplicators);
                for (final Situation situation : stage.getSituations()) {
                    final Map<LoadSignature, Boolean> enabledForXQ = new HashMap<>();
                    for (final LoadSignature signature : signatures) {
                        enabledForXQ.put(signature, situation.isLoadEnabledForXQ(signature));
                    }
                    loadsEnabledForXQ.put(situation, enabledForXQ);
                }
            }
        }

        /** Remet les réglages mémorisés des charges qui sont dans le projet courant. */
        public void restore() {
            final Project project = ProjectUtils.getProject();
            for (final Stage stage : project.getStages()) {
                if (enabledLoads.containsKey(stage)) {
                    enabledLoads.get(stage).forEach((signature, value) -> {
                        if (signature.isSignatureValid(project)) {
                            stage.setLoadEnabled(signature, value);
                            // The multiplicator map was filled in the same loop and with the same
                            // signatures as enabledLoads, so this stage and signature have an
                            // entry.
                            stage.setQMultiplicatorForLoad(signature, qMultiplicators.get(stage).get(signature));
                        }
                    });
                }
                // Situations are checked on their own. A situation added since store has no entry
                // and keeps its settings.
                for (final Situation situation : stage.getSituations()) {
                    if (loadsEnabledForXQ.containsKey(situation)) {
                        loadsEnabledForXQ.get(situation).forEach((signature, value) -> {
                            if (signature.isSignatureValid(project)) {
                                situation.setLoadEnabledForXQ(signature, value);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Gestion des paramètres variables qui portent sur un objet retiré du projet : {@link #store()} les mémorise et
     * les retire des situations, {@link #restore()} les y remet à leur place.
     */
    public static class VariabilityProviderMemoryHandler {

        private final VariabilityProviderPrototype variabilityProvider;
        private final List2<VariabilityManager> managers = new SmartList<>();
        /**
         * These three lists are parallel: entry i of each describes one removed parameter and its
         * manager.
         */
        private final List2<Integer> indexes = new SmartList<>();
        private final List2<VariableParameter> parameters = new SmartList<>();

        /**
         * Constructeur.
         *
         * @param variabilityProvider objet dont les paramètres variables sont gérés
         */
        public VariabilityProviderMemoryHandler(final VariabilityProviderPrototype variabilityProvider) {
            this.variabilityProvider = variabilityProvider;
        }

        /** Mémorise les paramètres variables de l'objet dans les situations du projet courant et les en retire. */
        public void store() {
            managers.clear();
            indexes.clear();
            parameters.clear();
            for (final Stage stage : ProjectUtils.getProject().getStages()) {
                for (final Situation situation : stage.getSituations()) {
                    final VariabilityManager manager = situation.getVariabilityManager();
                    final VariableParameter[] variableParameters = manager.getVariableParameters();
                    // Each index is the parameter's rank in the full list, read before any
                    // removal.
                    for (int i = 0; i < variableParameters.length; i++) {
                        // Parameters are matched by identity with the handled object.
                        if (variableParameters[i].getVariabilityProvider() == variabilityProvider) {
                            managers.add(manager);
                            indexes.add(i);
                            parameters.add(variableParameters[i]);
                        }
                    }
                }
            }
            // Removal waits until the scan of every situation is done, so the ranks stored above
            // all refer to the lists as they were.
            for (int i = 0; i < parameters.size(); i++) {
                managers.get(i).removeVariableParameter(parameters.get(i));
            }
        }

        /** Remet les paramètres variables mémorisés à leur place. */
        public void restore() {
            // Store order gives ascending ranks within each manager, so each insertion rebuilds
            // the ranks that later ones refer to. Example: a and d are taken from [a, b, c, d] at
            // 0 and 3, leaving [b, c]. Inserting a at 0 gives [a, b, c], then d at 3 gives [a, b,
            // c, d].
            for (int i = 0; i < parameters.size(); i++) {
                managers.get(i).addVariableParameter(parameters.get(i), indexes.get(i));
            }
        }
    }
}
