/*
 * Read-only view of one computed wall-combination result: the combination it belongs to, a long
 * set of named double values and three boolean outcomes. Instances come from
 * CombinationResultBuilder, whose build step refuses a null combination and any double still left
 * as NaN.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.WallCombination;

public interface CombinationResult {
    /**
     * Never null for results made by CombinationResultBuilder.build, which throws when no
     * combination was set.
     */
    WallCombination getCombination();

    double getA();
    double getQ0();
    double getR0();
    double getB();
    double getD();
    double getH();
    double getHr();
    double getHb();
    double getHl();
    double getM();
    double getPle();
    double getQce();
    double getDe();
    double getKp();
    double getKc();
    double getIq();
    double getIgamma();
    double getIc();
    double getIdelta();
    double getIbeta();
    double getSq();
    double getSgamma();
    double getSc();
    double getGammaprime();
    double getCprime();
    double getCu();
    double getQprime0();
    double getNgamma();
    double getNc();
    double getQnet();
    double getEb();
    double getElim();
    double getAprime();
    double getGammardk();
    double getRvk();
    double getGammarv();
    double getRvd();
    double getHd();
    double getVd();
    double getDeltaak();
    double getGammarh();
    double getGammardh();
    double getRhd();
    double getRpk();
    double getGammarp();
    double getRpd();
    double getCuk();
    /**
     * These flags have no unset state; the builder reports false unless a setter stored true.
     */
    boolean isCheck();

    boolean isEccentricityLimitationNonReversalCheck();

    boolean isWallBaseSlidingCheck();
}
