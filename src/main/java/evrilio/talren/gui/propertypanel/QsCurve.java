/*
 * Lists eight curves, each with coefficients A and B, a pl range from getPlMin to getPlMax and a
 * localized name returned by toString. Every constant's getQs returns 0 whatever pl it is given.
 * All eight share the 0.1 step of getDeltaPl. For example, A1's range of 0.4 to 2.6 spans 22 such
 * steps, and R1's range of 1.5 to 5.0 spans 35.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;

public enum QsCurve
{
    A1
    {
        public double getA() { return 0.07941; }
        public double getB() { return 0.5217; }
        public double getPlMin() { return 0.4; }
        public double getPlMax() { return 2.6; }

        // Ignores inputPl and returns 0, as every other constant does.
        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        // toString returns the resource label, so any component that renders the constant through
        // toString shows the localized curve name.
        @Override
        public String toString()
        {
            return Resource.getLabel("limon_injection_gravitaire");
        }
    },

    G1
    {
        public double getA() { return 0.09667; }
        public double getB() { return 0.6836; }
        public double getPlMin() { return 0.5; }
        public double getPlMax() { return 3.2; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("grave_injection_gravitaire");
        }
    },

    M1
    {
        public double getA() { return 0.103; }
        public double getB() { return 0.6067; }
        public double getPlMin() { return 0.8; }
        public double getPlMax() { return 4.0; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("marno_injection_gravitaire");
        }
    },

    R1
    {
        public double getA() { return 0.1284; }
        public double getB() { return 0.8297; }
        public double getPlMin() { return 1.5; }
        public double getPlMax() { return 5.0; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("rocher_injection_gravitaire");
        }
    },

    S1
    {
        public double getA() { return 0.07682; }
        public double getB() { return 0.5132; }
        public double getPlMin() { return 0.5; }
        public double getPlMax() { return 3; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("sable_injection_gravitaire");
        }
    },

    S3
    {
        public double getA() { return 0.06218; }
        public double getB() { return 0.5511; }
        public double getPlMin() { return 0.5; }
        public double getPlMax() { return 3; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("sable_battage");
        }
    },

    G2
    {
        public double getA() { return 0.2219; }
        public double getB() { return 0.8741; }
        public double getPlMin() { return 0.5; }
        public double getPlMax() { return 3.5; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("grave_injection_basse_pression");
        }
    },

    G3
    {
        public double getA() { return 0.02569; }
        public double getB() { return 0.7266; }
        public double getPlMin() { return 0.5; }
        public double getPlMax() { return 4; }

        @Override
        public double getQs(double inputPl)
        {
            return 0;
        }

        @Override
        public String toString()
        {
            return Resource.getLabel("grave_battage");
        }
    };

    /**
     * Each constant supplies all four values. In every constant getPlMin is below getPlMax, for
     * example 0.8 below 4.0 for M1.
     */
    public abstract double getA();
    public abstract double getB();
    public abstract double getPlMin();
    public abstract double getPlMax();

    /**
     * Not abstract and not overridden by any constant, so every curve reports the same 0.1 step.
     */
    public double getDeltaPl()
    {
        return 0.1;
    }

    /**
     * Declared abstract and implemented by each constant, which gives every constant its own class
     * body.
     */
    public abstract double getQs(double pl);
}
