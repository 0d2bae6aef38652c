package evrilio.talren.gui.task;

import java.io.DataInputStream;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

/**
 * Tâche de lecture de la surface de rupture critique d'une situation calculée par le nouveau noyau
 * (fichier binaire ".out"), sans conserver les fichiers de résultats.
 */
public class BinaryCriticalFailureSurfaceResultDecodingTask extends SimpleTask
{
    private final Situation situation;

    /**
     * Constructeur
     *
     * @param situation  situation dont la surface critique est lue
     */
    public BinaryCriticalFailureSurfaceResultDecodingTask(Situation situation)
    {
        super(false);
        this.situation = situation;
    }

    /**
     * Lit la surface critique si le calcul ne l'a pas déjà chargée, l'annonce puis efface les fichiers temporaires.
     */
    @Override
    public void run()
    {
        try
        {
            whiteboard.addContent(new Text(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE));
            StabilityResultManager resultManager = situation.getStabilityResultManager();

            if (resultManager.getFailureSurfaceCount() == 0)
            {
                decodeOutFile(situation, whiteboard);
            }
            if (stopped.get()) return;

            if (!resultManager.areResultsLoaded() || resultManager.getCriticalFailureSurface() == null)
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            else
            {
                whiteboard.addContent(new Text("Fmin=" + Tools.formatValue(resultManager.getCriticalFailureSurface().getTotalF(), GUIFactory.DECIMAL_FORMATTER_0000), Styles.F_MIN_STYLE));
            }
            resultManager.removeResultFiles(false);
        }
        catch (Exception e)
        {
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    /**
     * Lit les résultats rangés dans le fichier ".out" de la situation (dossier temporaire ou conteneur du projet),
     * s'il porte un message de résultats.
     *
     * @param situation  situation dont les résultats sont lus
     * @param whiteboard  tableau de bord du décodage
     * @throws Exception  si le fichier manque ou ne peut être décodé
     */
    static void decodeOutFile(Situation situation, Whiteboard whiteboard) throws Exception
    {
        try (DataInputStream inputStream = new DataInputStream(situation.getStabilityResultManager().getResultFileInputStream(StandardResultFileExtension.OUT)))
        {
            int protocolVersion = inputStream.readInt();
            if (inputStream.readInt() == 1)
            {
                new ResultDecoder(situation.getStage().getProject()).decode(new DefaultBinaryReader(inputStream), protocolVersion, DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES, whiteboard);
            }
        }
    }

    /**
     * Pas de message d'avancement.
     */
    @Override
    public void updateMessages()
    {
    }
}
