/*
 * Holds one channel's calibration as named property fields. An L helper built on this instance
 * fills them from an XML element and writes them out in toXml. Frequency and sphere identify the
 * entry, each getTotal* adds a base value to its correction, and computeBeamPattern passes the
 * offset corrections and beam widths to a library function. The copy constructor duplicates
 * everything, while copyFrom and reset leave frequency and sphere as they are. Only
 * setPulseDuration calls the observable's c(), the observable that CalibrationList links in add().
 */
package no.privenix.seat.plugin.calibration;

import no.torteno.tools.l.C;
import no.torteno.tools.l.D;
import no.torteno.tools.l.L;
import no.torteno.tools.l.X;
import no.torteno.tools.l.u;
import no.torteno.tools.l.x;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Calibration
{
    public final x frequency = new x( new C( "Frequency" ), 0, X.a, "" );
    /**
     * The field default is WC38_1, but Calibration(int) passes Cu60, so default entries built from
     * a frequency alone start with Cu60.
     */
    public final D<Sphere> sphere = new D( new C( "Sphere" ), Sphere.WC38_1, "", Sphere.values() );


    /**
     * Theoretical TS
     */
    public final u theoryTs = new u( new C( "TheoryTS" ), 0f, X.a, "" );

    public final u tsDeviation = new u( new C( "TSDeviation" ), 3f, X.a, "" );

    /**
     * Maximum beam compensation
     */
    public final u maxBeamComp = new u( new C( "MaxBeamComp" ), 6.0f, X.a, "" );

    public final u pulseDuration = new u( new C( "PulseDuration" ), 0f, X.a, "" );
    public final no.torteno.tools.l.e initialized = new no.torteno.tools.l.e( new C( "IsInitialized" ), false, "Determines if the object has been initialized, for instance pulse length" );

    public final u tsGain = new u( new C( "TSGain" ), 0f, X.a, "Gain from datagram" );
    public final u tsGainCorrection = new u( new C( "TSGainCorrection" ), 0f, X.a, "Gain correction from curve fit" );

    public final u alongOffset = new u( new C( "AlongOffset" ), 0f, X.a, "Angle offset along" );
    public final u athwartOffset = new u( new C( "AthwartOffset" ), 0f, X.a, "Angle offset athwart" );

    public final u alongOffsetCorrection = new u( new C( "AlongOffsetCorrection" ), 0f, X.a, "Angle offset along correction" );
    public final u athwartOffsetCorrection = new u( new C( "AthwartOffsetCorrection" ), 0f, X.a, "Angle offset athwart correction" );

    /**
     * Beam width
     */
    public final u alongBeamWidth = new u( new C( "AlongBeamWidth" ), 7f, X.a, "Alpha angle width" );
    public final u athwartBeamWidth = new u( new C( "AthwartBeamWidth" ), 7f, X.a, "Beta angle width" );

    /**
     * Sa correction
     */
    public final u saCorr = new u( new C( "SaCorr" ), 0f, X.a, "Input Sa correction" );

    /**
     * Delta Sa correction
     */
    public final u saCorrCorrection = new u( new C( "SaCorrCorrection" ), 0f, X.a, "Delta Sa correction" );

    private final no.torteno.tools.i.c observable = new no.torteno.tools.i.c();
    private final L xmlSerializer;

    /**
     * All reading is left to xmlSerializer.a(xml); CalibrationList passes in the "parameters"
     * child of each calibration element.
     */
    public Calibration( Element xml )
    {
        xmlSerializer = new L( this );
        xmlSerializer.a( xml );
    }

    /**
     * Sets only frequency, sphere and pulse duration, and every other field keeps its declared
     * default, such as tsDeviation 3 and maxBeamComp 6. It writes the field directly, so
     * observable.c() is not called.
     */
    public Calibration( int frequency, Sphere sphereType, final float pulseDuration )
    {
        xmlSerializer = new L( this );

        this.frequency.a( frequency );

        this.sphere.b( sphereType );
        this.pulseDuration.a( pulseDuration );
    }

    /**
     * This default form is used by reset() and CalibrationList.importFrom: Cu60 sphere and zero
     * pulse duration.
     */
    public Calibration( int frequency )
    {
        this( frequency, Sphere.Cu60, 0.0f );
    }

    /**
     * Copies every calibration value, frequency and sphere included.
     */
    public Calibration( Calibration calibration )
    {
        // The copy gets its own L helper, its own observable and its own property objects; only
        // the values are carried over, and the new observable is not linked to any list.
        xmlSerializer = new L( this );
        frequency.a( calibration.getFrequency() );
        sphere.b( calibration.getSphere() );
        theoryTs.a( calibration.theoryTs.j() );

        pulseDuration.a( calibration.getPulseDuration() );

        alongOffset.a( calibration.alongOffset.j() );
        athwartOffset.a( calibration.athwartOffset.j() );

        alongBeamWidth.a( calibration.alongBeamWidth.j() );
        athwartBeamWidth.a( calibration.athwartBeamWidth.j() );

        saCorr.a( calibration.saCorr.j() );
        saCorrCorrection.a( calibration.saCorrCorrection.j() );
        tsGain.a( calibration.tsGain.j() );
        tsGainCorrection.a( calibration.tsGainCorrection.j() );
        alongOffsetCorrection.a( calibration.alongOffsetCorrection.j() );
        athwartOffsetCorrection.a( calibration.athwartOffsetCorrection.j() );
        tsDeviation.a( calibration.tsDeviation.j() );
        maxBeamComp.a( calibration.maxBeamComp.j() );
        setInitialized( calibration.isInitialized() );
    }

    /**
     * Wraps the helper's output in a "calibration" element, which matches the CALIBRATION_TAG
     * entries that CalibrationList reads back.
     */
    public Element toXml()
    {
        Element element = DocumentHelper.createElement( "calibration" );
        element.add( xmlSerializer.c_() );
        return element;
    }

    public int getFrequency() { return frequency.j(); }
    /**
     * Each getTotal* adds base and correction: tsGain 25.0 with tsGainCorrection -0.3 gives 24.7.
     */
    public float getTotalTsGain() { return tsGainCorrection.j() + tsGain.j(); }
    public float getTotalSaCorr() { return saCorr.j() + saCorrCorrection.j(); }
    public float getTotalAlongOffset() {return alongOffset.j() + alongOffsetCorrection.j();}
    public float getTotalAthwartOffset() {return athwartOffset.j() + athwartOffsetCorrection.j();}
    public Sphere getSphere() { return sphere.n(); }
    public void setSphere( Sphere sphere ) {this.sphere.b( sphere );}

    /**
     * This is the only method that calls observable.c(); the constructors, copyFrom and reset
     * write pulseDuration directly and skip that call.
     */
    public void setPulseDuration( float pulseDuration )
    {
        this.pulseDuration.a( pulseDuration );
        observable.c();
    }
    public float getPulseDuration() { return pulseDuration.j(); }

    public no.torteno.tools.i.c getObservable() {return observable;}

    /**
     * Subtracts the along and athwart offset corrections from the angles before passing them, with
     * both beam widths, to the library function: an along angle of 2.0 with a correction of 0.5
     * passes 1.5.
     */
    public double computeBeamPattern(double alongAngle, double athwartAngle) {
        return no.torteno.korona.data.e.a.a.a.a(alongAngle- alongOffsetCorrection.j(), athwartAngle- athwartOffsetCorrection.j(), alongBeamWidth.j(), athwartBeamWidth.j());
    }

    public boolean isInitialized() {
        return initialized.j();
    }

    public void setInitialized(boolean value) {
        initialized.c(value);
    }

    /**
     * Copies every value except frequency and sphere, so an entry keeps its identity while taking
     * another entry's settings, and it makes no observable call.
     */
    public void copyFrom( Calibration source )
    {
        alongOffset.a( source.alongOffset.j() );
        athwartOffset.a( source.athwartOffset.j() );

        alongOffsetCorrection.a( source.alongOffsetCorrection.j() );
        athwartOffsetCorrection.a( source.athwartOffsetCorrection.j() );

        alongBeamWidth.a( source.alongBeamWidth.j() );
        athwartBeamWidth.a( source.athwartBeamWidth.j() );

        tsGainCorrection.a( source.tsGainCorrection.j() );
        tsGain.a( source.tsGain.j() );

        saCorr.a( source.saCorr.j() );
        saCorrCorrection.a( source.saCorrCorrection.j() );

        pulseDuration.a( source.pulseDuration.j() );

        setInitialized( source.isInitialized() );
        theoryTs.a( source.theoryTs.j() );
        tsDeviation.a( source.tsDeviation.j() );
        maxBeamComp.a( source.maxBeamComp.j() );
    }

    /**
     * Copies from a fresh Calibration(frequency), so every other value returns to its declared
     * default, pulse duration becomes 0 and initialized false, while frequency and sphere stay.
     */
    public void reset()
    {
        copyFrom( new Calibration( getFrequency() ) );
    }
}
