/*
 * Collects the values of one wall-combination result step by step and turns them into a read-only
 * CombinationResult. Every double field starts as NaN, which build treats as not yet set, so the
 * caller must supply each double and the combination before calling build. The three booleans
 * default to false and are never checked. Callers get a builder from builder(), chain setters in
 * any order (each returns the same builder), then call build. Build validates and copies the
 * fields into a private nested implementation whose fields only build writes.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.WallCombination;

public class CombinationResultBuilder {
    /**
     * Null means not set. Build rejects it, which makes this the only reference field with a
     * required check.
     */
    private WallCombination combination = null;
    /**
     * NaN is the unset marker for every double here, so a caller cannot store NaN as a real value.
     * For example, setA(Double.NaN) is accepted by the setter but makes build throw "A must be
     * specified", exactly as if A had never been set. Infinity, zero and negative values pass
     * through unchecked.
     */
    private double a = Double.NaN;
    private double q0 = Double.NaN;
    private double r0 = Double.NaN;
    private double b = Double.NaN;
    private double d = Double.NaN;
    private double h = Double.NaN;
    private double hr = Double.NaN;
    private double hb = Double.NaN;
    private double hl = Double.NaN;
    private double m = Double.NaN;
    private double ple = Double.NaN;
    private double qce = Double.NaN;
    private double de = Double.NaN;
    private double kp = Double.NaN;
    private double kc = Double.NaN;
    private double iq = Double.NaN;
    private double igamma = Double.NaN;
    private double ic = Double.NaN;
    private double idelta = Double.NaN;
    private double ibeta = Double.NaN;
    private double sq = Double.NaN;
    private double sgamma = Double.NaN;
    private double sc = Double.NaN;
    private double gammaprime = Double.NaN;
    private double cprime = Double.NaN;
    private double cu = Double.NaN;
    private double qprime0 = Double.NaN;
    private double ngamma = Double.NaN;
    private double nc = Double.NaN;
    private double qnet = Double.NaN;
    private double eb = Double.NaN;
    private double elim = Double.NaN;
    private double aprime = Double.NaN;
    private double gammardk = Double.NaN;
    private double rvk = Double.NaN;
    private double gammarv = Double.NaN;
    private double rvd = Double.NaN;
    private double hd = Double.NaN;
    private double vd = Double.NaN;
    private double deltaak = Double.NaN;
    private double gammarh = Double.NaN;
    private double gammardh = Double.NaN;
    private double rhd = Double.NaN;
    private double rpk = Double.NaN;
    private double gammarp = Double.NaN;
    private double rpd = Double.NaN;
    private double cuk = Double.NaN;
    /**
     * The boolean outcomes have no unset state. If the caller never calls their setters, build
     * copies false without complaint, so a forgotten setter cannot be told apart from an explicit
     * false.
     */
    private boolean check = false;
    private boolean eccentricityLimitationNonReversalCheck = false;
    private boolean wallBaseSlidingCheck = false;

    /**
     * Private so that instances come only from the static builder() factory.
     */
    private CombinationResultBuilder() {
    }

    /**
     * Stores the reference as given, without copying; the built result later returns this same
     * object. Passing null here returns the field to its unset state, which build rejects.
     */
    public CombinationResultBuilder setCombination(WallCombination combination) {
        this.combination = combination;
        return this;
    }

    /**
     * Every setter follows this pattern: store the value and return this, so calls can be chained
     * in any order and repeated. The last value set wins, e.g. setA(1.0).setA(2.0) leaves 2.0. No
     * setter validates its argument; all checking happens in build.
     */
    public CombinationResultBuilder setA(double a) {
        this.a = a;
        return this;
    }

    public CombinationResultBuilder setQ0(double q0) {
        this.q0 = q0;
        return this;
    }

    public CombinationResultBuilder setR0(double r0) {
        this.r0 = r0;
        return this;
    }

    public CombinationResultBuilder setB(double b) {
        this.b = b;
        return this;
    }

    public CombinationResultBuilder setD(double d) {
        this.d = d;
        return this;
    }

    public CombinationResultBuilder setH(double h) {
        this.h = h;
        return this;
    }

    public CombinationResultBuilder setHr(double hr) {
        this.hr = hr;
        return this;
    }

    public CombinationResultBuilder setHb(double hb) {
        this.hb = hb;
        return this;
    }

    public CombinationResultBuilder setHl(double hl) {
        this.hl = hl;
        return this;
    }

    public CombinationResultBuilder setM(double m) {
        this.m = m;
        return this;
    }

    public CombinationResultBuilder setPle(double ple) {
        this.ple = ple;
        return this;
    }

    public CombinationResultBuilder setQce(double qce) {
        this.qce = qce;
        return this;
    }

    public CombinationResultBuilder setDe(double de) {
        this.de = de;
        return this;
    }

    public CombinationResultBuilder setKp(double kp) {
        this.kp = kp;
        return this;
    }

    public CombinationResultBuilder setKc(double kc) {
        this.kc = kc;
        return this;
    }

    public CombinationResultBuilder setIq(double iq) {
        this.iq = iq;
        return this;
    }

    public CombinationResultBuilder setIgamma(double igamma) {
        this.igamma = igamma;
        return this;
    }

    public CombinationResultBuilder setIc(double ic) {
        this.ic = ic;
        return this;
    }

    public CombinationResultBuilder setIdelta(double idelta) {
        this.idelta = idelta;
        return this;
    }

    public CombinationResultBuilder setIbeta(double ibeta) {
        this.ibeta = ibeta;
        return this;
    }

    public CombinationResultBuilder setSq(double sq) {
        this.sq = sq;
        return this;
    }

    public CombinationResultBuilder setSgamma(double sgamma) {
        this.sgamma = sgamma;
        return this;
    }

    public CombinationResultBuilder setSc(double sc) {
        this.sc = sc;
        return this;
    }

    public CombinationResultBuilder setGammaprime(double gammaprime) {
        this.gammaprime = gammaprime;
        return this;
    }

    public CombinationResultBuilder setCprime(double cprime) {
        this.cprime = cprime;
        return this;
    }

    public CombinationResultBuilder setCu(double cu) {
        this.cu = cu;
        return this;
    }

    public CombinationResultBuilder setQprime0(double qprime0) {
        this.qprime0 = qprime0;
        return this;
    }

    public CombinationResultBuilder setNgamma(double ngamma) {
        this.ngamma = ngamma;
        return this;
    }

    public CombinationResultBuilder setNc(double nc) {
        this.nc = nc;
        return this;
    }

    public CombinationResultBuilder setQnet(double qnet) {
        this.qnet = qnet;
        return this;
    }

    public CombinationResultBuilder setEb(double eb) {
        this.eb = eb;
        return this;
    }

    public CombinationResultBuilder setElim(double elim) {
        this.elim = elim;
        return this;
    }

    public CombinationResultBuilder setAprime(double aprime) {
        this.aprime = aprime;
        return this;
    }

    public CombinationResultBuilder setGammardk(double gammardk) {
        this.gammardk = gammardk;
        return this;
    }

    public CombinationResultBuilder setRvk(double rvk) {
        this.rvk = rvk;
        return this;
    }

    public CombinationResultBuilder setGammarv(double gammarv) {
        this.gammarv = gammarv;
        return this;
    }

    public CombinationResultBuilder setRvd(double rvd) {
        this.rvd = rvd;
        return this;
    }

    public CombinationResultBuilder setHd(double hd) {
        this.hd = hd;
        return this;
    }

    public CombinationResultBuilder setVd(double vd) {
        this.vd = vd;
        return this;
    }

    public CombinationResultBuilder setDeltaak(double deltaak) {
        this.deltaak = deltaak;
        return this;
    }

    public CombinationResultBuilder setGammarh(double gammarh) {
        this.gammarh = gammarh;
        return this;
    }

    public CombinationResultBuilder setGammardh(double gammardh) {
        this.gammardh = gammardh;
        return this;
    }

    public CombinationResultBuilder setRhd(double rhd) {
        this.rhd = rhd;
        return this;
    }

    public CombinationResultBuilder setRpk(double rpk) {
        this.rpk = rpk;
        return this;
    }

    public CombinationResultBuilder setGammarp(double gammarp) {
        this.gammarp = gammarp;
        return this;
    }

    public CombinationResultBuilder setRpd(double rpd) {
        this.rpd = rpd;
        return this;
    }

    /**
     * Last of the required double setters. Omitting it is only discovered at build time, and only
     * after every earlier check has passed.
     */
    public CombinationResultBuilder setCuk(double cuk) {
        this.cuk = cuk;
        return this;
    }

    /**
     * Boolean setters likewise accept any value; because false is also the default, calling one
     * with false changes nothing.
     */
    public CombinationResultBuilder setCheck(boolean check) {
        this.check = check;
        return this;
    }

    /**
     * Independent of check and wallBaseSlidingCheck; build copies each boolean separately, with no
     * rule linking them.
     */
    public CombinationResultBuilder setEccentricityLimitationNonReversalCheck(boolean eccentricityLimitationNonReversalCheck) {
        this.eccentricityLimitationNonReversalCheck = eccentricityLimitationNonReversalCheck;
        return this;
    }

    public CombinationResultBuilder setWallBaseSlidingCheck(boolean wallBaseSlidingCheck) {
        this.wallBaseSlidingCheck = wallBaseSlidingCheck;
        return this;
    }

    /**
     * Checks and copies fields in declaration order, so the exception names only the first unset
     * field. For example, with the combination and A set but Q0 never set, the message is "Q0 must
     * be specified" even if later fields are also missing. The builder keeps no reference to the
     * returned result, so it can be reused: setting new values and calling build again yields a
     * separate result, and earlier results keep their copied doubles.
     */
    public CombinationResult build() {
        // Created before validation; if any check below throws, this partly filled object is
        // simply dropped and no result escapes.
        CombinationResultImpl impl = new CombinationResultImpl();

        // Checked before any double, so a missing combination is reported ahead of missing
        // numbers.
        if (this.combination == null) throw new IllegalArgumentException("Combination must be specified");
        // Only the reference is copied, so results from repeated builds of one builder share the
        // same combination object.
        impl.combination = this.combination;
        // Double.isNaN is needed because NaN never equals itself, so comparing a field with ==
        // Double.NaN would never detect an unset value.
        if (Double.isNaN(a)) throw new IllegalArgumentException("A must be specified");
        // Doubles are copied by value, so later setter calls do not affect this result. For
        // example, build with A=2.0, then setA(3.0) and build again: the two results report 2.0
        // and 3.0.
        impl.a = a;
        if (Double.isNaN(q0)) throw new IllegalArgumentException("Q0 must be specified");
        impl.q0 = q0;
        if (Double.isNaN(r0)) throw new IllegalArgumentException("R0 must be specified");
        impl.r0 = r0;
        if (Double.isNaN(b)) throw new IllegalArgumentException("B must be specified");
        impl.b = b;
        if (Double.isNaN(d)) throw new IllegalArgumentException("D must be specified");
        impl.d = d;
        if (Double.isNaN(h)) throw new IllegalArgumentException("H must be specified");
        impl.h = h;
        if (Double.isNaN(hr)) throw new IllegalArgumentException("Hr must be specified");
        impl.hr = hr;
        if (Double.isNaN(hb)) throw new IllegalArgumentException("Hb must be specified");
        impl.hb = hb;
        if (Double.isNaN(hl)) throw new IllegalArgumentException("Hl must be specified");
        impl.hl = hl;
        if (Double.isNaN(m)) throw new IllegalArgumentException("M must be specified");
        impl.m = m;
        if (Double.isNaN(ple)) throw new IllegalArgumentException("Ple must be specified");
        impl.ple = ple;
        if (Double.isNaN(qce)) throw new IllegalArgumentException("Qce must be specified");
        impl.qce = qce;
        if (Double.isNaN(de)) throw new IllegalArgumentException("De must be specified");
        impl.de = de;
        if (Double.isNaN(kp)) throw new IllegalArgumentException("Kp must be specified");
        impl.kp = kp;
        if (Double.isNaN(kc)) throw new IllegalArgumentException("Kc must be specified");
        impl.kc = kc;
        if (Double.isNaN(iq)) throw new IllegalArgumentException("Iq must be specified");
        impl.iq = iq;
        if (Double.isNaN(igamma)) throw new IllegalArgumentException("Igamma must be specified");
        impl.igamma = igamma;
        if (Double.isNaN(ic)) throw new IllegalArgumentException("Ic must be specified");
        impl.ic = ic;
        if (Double.isNaN(idelta)) throw new IllegalArgumentException("Idelta must be specified");
        impl.idelta = idelta;
        if (Double.isNaN(ibeta)) throw new IllegalArgumentException("Ibeta must be specified");
        impl.ibeta = ibeta;
        if (Double.isNaN(sq)) throw new IllegalArgumentException("Sq must be specified");
        impl.sq = sq;
        if (Double.isNaN(sgamma)) throw new IllegalArgumentException("Sgamma must be specified");
        impl.sgamma = sgamma;
        if (Double.isNaN(sc)) throw new IllegalArgumentException("Sc must be specified");
        impl.sc = sc;
        if (Double.isNaN(gammaprime)) throw new IllegalArgumentException("Gammaprime must be specified");
        impl.gammaprime = gammaprime;
        if (Double.isNaN(cprime)) throw new IllegalArgumentException("Cprime must be specified");
        impl.cprime = cprime;
        if (Double.isNaN(cu)) throw new IllegalArgumentException("Cu must be specified");
        impl.cu = cu;
        if (Double.isNaN(qprime0)) throw new IllegalArgumentException("Qprime0 must be specified");
        impl.qprime0 = qprime0;
        if (Double.isNaN(ngamma)) throw new IllegalArgumentException("Ngamma must be specified");
        impl.ngamma = ngamma;
        if (Double.isNaN(nc)) throw new IllegalArgumentException("Nc must be specified");
        impl.nc = nc;
        if (Double.isNaN(qnet)) throw new IllegalArgumentException("Qnet must be specified");
        impl.qnet = qnet;
        if (Double.isNaN(eb)) throw new IllegalArgumentException("Eb must be specified");
        impl.eb = eb;
        if (Double.isNaN(elim)) throw new IllegalArgumentException("Elim must be specified");
        impl.elim = elim;
        if (Double.isNaN(aprime)) throw new IllegalArgumentException("Aprime must be specified");
        impl.aprime = aprime;
        if (Double.isNaN(gammardk)) throw new IllegalArgumentException("Gammardk must be specified");
        impl.gammardk = gammardk;
        if (Double.isNaN(rvk)) throw new IllegalArgumentException("Rvk must be specified");
        impl.rvk = rvk;
        if (Double.isNaN(gammarv)) throw new IllegalArgumentException("Gammarv must be specified");
        impl.gammarv = gammarv;
        if (Double.isNaN(rvd)) throw new IllegalArgumentException("Rvd must be specified");
        impl.rvd = rvd;
        if (Double.isNaN(hd)) throw new IllegalArgumentException("Hd must be specified");
        impl.hd = hd;
        if (Double.isNaN(vd)) throw new IllegalArgumentException("Vd must be specified");
        impl.vd = vd;
        if (Double.isNaN(deltaak)) throw new IllegalArgumentException("Deltaak must be specified");
        impl.deltaak = deltaak;
        if (Double.isNaN(gammarh)) throw new IllegalArgumentException("Gammarh must be specified");
        impl.gammarh = gammarh;
        if (Double.isNaN(gammardh)) throw new IllegalArgumentException("Gammardh must be specified");
        impl.gammardh = gammardh;
        if (Double.isNaN(rhd)) throw new IllegalArgumentException("Rhd must be specified");
        impl.rhd = rhd;
        if (Double.isNaN(rpk)) throw new IllegalArgumentException("Rpk must be specified");
        impl.rpk = rpk;
        if (Double.isNaN(gammarp)) throw new IllegalArgumentException("Gammarp must be specified");
        impl.gammarp = gammarp;
        if (Double.isNaN(rpd)) throw new IllegalArgumentException("Rpd must be specified");
        impl.rpd = rpd;
        // Last required check; once it passes, every double in the result is a non-NaN number.
        if (Double.isNaN(cuk)) throw new IllegalArgumentException("Cuk must be specified");
        impl.cuk = cuk;
        // No checks for the booleans: their false default is copied as a valid outcome.
        impl.check = check;
        impl.eccentricityLimitationNonReversalCheck = eccentricityLimitationNonReversalCheck;
        impl.wallBaseSlidingCheck = wallBaseSlidingCheck;

        // Returned as the interface type, so callers cannot reach the nested class's fields or
        // cast to it from outside this file.
        return impl;
    }

    /**
     * Each call returns a fresh builder with all doubles NaN, the combination null and the
     * booleans false; builders share no state.
     */
    public static CombinationResultBuilder builder() {
        return new CombinationResultBuilder();
    }

    /**
     * Private nested class whose private fields are written only by the enclosing build method. It
     * has no setters, so nothing in the shown code changes a result after it is returned. Callers
     * see it only through the CombinationResult interface.
     */
    private static class CombinationResultImpl implements CombinationResult {
        /**
         * Assigned only in build, after the null check, so it is never null in a returned result.
         */
        private WallCombination combination;
        /**
         * These doubles hold exactly the builder's values at build time; none is recomputed,
         * rounded or derived from another.
         */
        private double a;
        private double q0;
        private double r0;
        private double b;
        private double d;
        private double h;
        private double hr;
        private double hb;
        private double hl;
        private double m;
        private double ple;
        private double qce;
        private double de;
        private double kp;
        private double kc;
        private double iq;
        private double igamma;
        private double ic;
        private double idelta;
        private double ibeta;
        private double sq;
        private double sgamma;
        private double sc;
        private double gammaprime;
        private double cprime;
        private double cu;
        private double qprime0;
        private double ngamma;
        private double nc;
        private double qnet;
        private double eb;
        private double elim;
        private double aprime;
        private double gammardk;
        private double rvk;
        private double gammarv;
        private double rvd;
        private double hd;
        private double vd;
        private double deltaak;
        private double gammarh;
        private double gammardh;
        private double rhd;
        private double rpk;
        private double gammarp;
        private double rpd;
        private double cuk;
        /**
         * Booleans mirror either an explicit setter call or the builder's false default.
         */
        private boolean check;
        private boolean eccentricityLimitationNonReversalCheck;
        private boolean wallBaseSlidingCheck;

        /**
         * Returns the same WallCombination reference that was given to setCombination, not a copy.
         */
        @Override
        public WallCombination getCombination() {
            return combination;
        }

        /**
         * Each double getter returns its copied field unchanged; for any instance made by build it
         * is never NaN.
         */
        @Override
        public double getA() {
            return a;
        }

        @Override
        public double getQ0() {
            return q0;
        }

        @Override
        public double getR0() {
            return r0;
        }

        @Override
        public double getB() {
            return b;
        }

        @Override
        public double getD() {
            return d;
        }

        @Override
        public double getH() {
            return h;
        }

        @Override
        public double getHr() {
            return hr;
        }

        @Override
        public double getHb() {
            return hb;
        }

        @Override
        public double getHl() {
            return hl;
        }

        @Override
        public double getM() {
            return m;
        }

        @Override
        public double getPle() {
            return ple;
        }

        @Override
        public double getQce() {
            return qce;
        }

        @Override
        public double getDe() {
            return de;
        }

        @Override
        public double getKp() {
            return kp;
        }

        @Override
        public double getKc() {
            return kc;
        }

        @Override
        public double getIq() {
            return iq;
        }

        @Override
        public double getIgamma() {
            return igamma;
        }

        @Override
        public double getIc() {
            return ic;
        }

        @Override
        public double getIdelta() {
            return idelta;
        }

        @Override
        public double getIbeta() {
            return ibeta;
        }

        @Override
        public double getSq() {
            return sq;
        }

        @Override
        public double getSgamma() {
            return sgamma;
        }

        @Override
        public double getSc() {
            return sc;
        }

        @Override
        public double getGammaprime() {
            return gammaprime;
        }

        @Override
        public double getCprime() {
            return cprime;
        }

        @Override
        public double getCu() {
            return cu;
        }

        @Override
        public double getQprime0() {
            return qprime0;
        }

        @Override
        public double getNgamma() {
            return ngamma;
        }

        @Override
        public double getNc() {
            return nc;
        }

        @Override
        public double getQnet() {
            return qnet;
        }

        @Override
        public double getEb() {
            return eb;
        }

        @Override
        public double getElim() {
            return elim;
        }

        @Override
        public double getAprime() {
            return aprime;
        }

        @Override
        public double getGammardk() {
            return gammardk;
        }

        @Override
        public double getRvk() {
            return rvk;
        }

        @Override
        public double getGammarv() {
            return gammarv;
        }

        @Override
        public double getRvd() {
            return rvd;
        }

        @Override
        public double getHd() {
            return hd;
        }

        @Override
        public double getVd() {
            return vd;
        }

        @Override
        public double getDeltaak() {
            return deltaak;
        }

        @Override
        public double getGammarh() {
            return gammarh;
        }

        @Override
        public double getGammardh() {
            return gammardh;
        }

        @Override
        public double getRhd() {
            return rhd;
        }

        @Override
        public double getRpk() {
            return rpk;
        }

        @Override
        public double getGammarp() {
            return gammarp;
        }

        @Override
        public double getRpd() {
            return rpd;
        }

        @Override
        public double getCuk() {
            return cuk;
        }

        /**
         * Returns false both when setCheck(false) was called and when setCheck was never called.
         */
        @Override
        public boolean isCheck() {
            return check;
        }

        /**
         * As with isCheck, false here may mean the setter was never called.
         */
        @Override
        public boolean isEccentricityLimitationNonReversalCheck() {
            return eccentricityLimitationNonReversalCheck;
        }

        /**
         * Same default as the other flags: false unless setWallBaseSlidingCheck(true) was called
         * before build.
         */
        @Override
        public boolean isWallBaseSlidingCheck() {
            return wallBaseSlidingCheck;
        }
    }
}
