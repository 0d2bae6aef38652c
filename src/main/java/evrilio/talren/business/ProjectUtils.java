package evrilio.talren.business;

import java.awt.Font;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Comparator;

import org.locationtech.jts.geom.GeometryFactory;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Projet courant du programme et outils communs aux projets.
 */
public final class ProjectUtils {

    /** Fabrique des géométries JTS des calculs géométriques. */
    public static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    /** Police des textes dessinés dans le modèle. */
    public static final Font STANDARD_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

    /**
     * Ordre des chemins de segments par ordonnée moyenne croissante, moyenne pondérée par l'étendue horizontale de
     * chaque segment (simple moyenne si le chemin est vertical) ; un chemin vide vient en dernier.
     */
    public static final Comparator<Sequence<Segment>> PATH_ORDINATE_COMPARATOR =
            Comparator.comparingDouble(ProjectUtils::getMeanOrdinate);

    /** Projet nul, courant sans projet ouvert : isNull() vaut vrai, le reste répond 0, faux, null ou liste vide. */
    public static final Project NULL_PROJECT = (Project) Proxy.newProxyInstance(Project.class.getClassLoader(),
            new Class<?>[] {Project.class}, (proxy, method, args) -> {
                // The return type drives the default answer for every method without its own case.
                Class<?> type = method.getReturnType();
                switch (method.getName()) {
                    case "isNull": return true;
                    // Equality is by reference, so the proxy equals only itself. A null argument
                    // gives false.
                    case "equals": return proxy == args[0];
                    // The proxy has no state, so the identity hash keeps hashCode consistent with
                    // equals.
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "NULL_PROJECT";
                    default:
                        // Only an exact return type of Sequence or List2 gets a new empty
                        // SmartList on each call. Any other object type, including other
                        // collections, gets null.
                        if (type == Sequence.class || type == List2.class) return new SmartList<>();
                        // Reading element 0 of a new one-element array gives the primitive's
                        // default value (0, false or '\0'). Returning null here would throw on
                        // unboxing. A void method ends up returning null.
                        if (type.isPrimitive() && type != void.class) return Array.get(Array.newInstance(type, 1), 0);
                        return null;
                }
            });

    /**
     * The field is volatile so that a project set on one thread is seen by the others.
     */
    private static volatile Project project = NULL_PROJECT;

    private ProjectUtils() {}

    /** Renvoie le projet courant, {@link #NULL_PROJECT} si aucun n'est ouvert. */
    public static Project getProject() {
        return project;
    }

    /** Fixe le projet courant ; null ferme le projet (le projet nul devient courant). */
    public static void setProject(Project project) {
        // Null is mapped to NULL_PROJECT, so getProject never returns null.
        ProjectUtils.project = project == null ? NULL_PROJECT : project;
    }

    /** Renvoie le répertoire de travail d'un projet : le dossier de son fichier, null s'il n'est pas enregistré. */
    public static File getHistoricalWorkingDirectory(File file) {
        // The path is made absolute first. A bare name such as "a.tal" has no parent and would
        // otherwise give null rather than the working directory.
        return file == null ? null : file.getAbsoluteFile().getParentFile();
    }

    /** Ramène un angle en degrés dans ]-180 ; 180]. */
    public static double restrainAngle(double angle) {
        // The remainder keeps the sign of the angle: 190 gives -170, -540 gives -180 and then 180,
        // and 360 gives 0.
        double a = angle % 360.0;
        if (a > 180.0) a -= 360.0;
        else if (a <= -180.0) a += 360.0;
        // Adding 0.0 turns -0.0 (for example from -360 % 360) into +0.0.
        return a + 0.0;
    }

    private static double getMeanOrdinate(Sequence<Segment> path) {
        double weightedSum = 0.0, width = 0.0, sum = 0.0;
        int count = 0;
        for (Segment segment : path) {
            double y = (segment.getPoint1().getY() + segment.getPoint2().getY()) / 2.0;
            double dx = Math.abs(segment.getPoint2().getX() - segment.getPoint1().getX());
            weightedSum += y * dx;
            width += dx;
            sum += y;
            count++;
        }
        // Segments (0,0)-(2,2) and (2,2)-(3,4) have mid ordinates 1 and 3 and widths 2 and 1,
        // giving (1·2+3·1)/3 ≈ 1.67. An all-vertical path uses the plain mean, and an empty path
        // gets +∞ so it sorts last.
        return count == 0 ? Double.POSITIVE_INFINITY : width > 0.0 ? weightedSum / width : sum / count;
    }
}
