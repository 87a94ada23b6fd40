/*
 * Keeps one lazily created SampleMask per beam, all with the same sample length, and offers lookup
 * by beam, set tests, set operations over whole beam masks, a walk over every set sample, and XML
 * conversion. Array slots start null and maskAt fills them on demand, so a null slot and an empty
 * mask both mean that no samples are set. isEmpty and toElement first turn empty masks back into
 * null slots. The combining methods walk the other mask's beam indices over this mask's array, so
 * the other mask must not have more beams.
 */
package no.torteno.mask;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.mask.SampleMask;
import no.torteno.sonar.data.core.GridPoint;
import no.torteno.profos.data.Point;
import no.torteno.profos.data.SonarRecord;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class BeamMask {
   public static final String PING = "ping";
   public static final String BEAMS = "beams";
   public static final String SAMPLES = "samples";
   /**
    * Indexed by beam; null means no mask has been created for that beam yet.
    */
   private final @Nullable SampleMask[] masks;
   private final int samplesPerBeam;

   public BeamMask(SonarRecord sounder) {
      // Grid rows become the beam count and grid columns the samples per beam.
      this(sounder.getGrid().getRows(), sounder.getGrid().getColumns());
   }

   public BeamMask(int beamCount, int samplesPerBeam) {
      this.masks = new SampleMask[beamCount];
      this.samplesPerBeam = samplesPerBeam;
   }

   public BeamMask copy() {
      // Deep copy: each non-null mask is copied and null slots stay null.
      BeamMask result = new BeamMask(this.getBeamCount(), this.samplesPerBeam);

      for(int i = 0; i < this.masks.length; ++i) {
         SampleMask mask = this.masks[i];
         if (mask != null) {
            result.masks[i] = mask.copy();
         }
      }

      return result;
   }

   public SampleMask maskAt(int beamIndex) {
      SampleMask result = this.masks[beamIndex];
      // Creates and stores an empty mask on first access, so later calls for the same beam return
      // the same object.
      if (result == null) {
         result = new SampleMask(this.samplesPerBeam);
         this.masks[beamIndex] = result;
      }

      return result;
   }

   public @Nullable SampleMask[] getMasks() {
      // Returns the internal array itself, so writes to it change this mask.
      return this.masks;
   }

   public int getSamplesPerBeam() {
      return this.samplesPerBeam;
   }

   public int getBeamCount() {
      return this.masks.length;
   }

   public @Nullable SampleMask existingMask(int beamIndex) {
      return this.masks[beamIndex];
   }

   public SampleMask requireMask(int beamIndex) {
      SampleMask mask = this.existingMask(beamIndex);
      if (mask == null) {
         throw new IllegalStateException("Mask is null for beam index " + beamIndex);
      } else {
         return mask;
      }
   }

   public boolean isSet(int beam, int sample) {
      SampleMask mask = this.existingMask(beam);
      // A beam without a mask counts as unset, and no mask is created.
      return mask != null && mask.isSet(sample);
   }

   public boolean isSet(Point point) {
      return this.isSet(point.getBeam(), point.getSample());
   }

   public boolean isSet(GridPoint point) {
      return this.isSet((int)point.getBeam(), (int)point.getSample());
   }

   public boolean isEmpty() {
      // Side effect: empty masks are removed, so a mask obtained earlier from maskAt for such a
      // beam is no longer stored here.
      this.dropEmpty();

      for(SampleMask mask : this.masks) {
         if (mask != null) {
            return false;
         }
      }

      return true;
   }

   private void dropEmpty() {
      for(int i = 0; i < this.masks.length; ++i) {
         SampleMask mask = this.masks[i];
         if (mask != null && mask.isEmpty()) {
            this.masks[i] = null;
         }
      }

   }

   public void reset() {
      // Unlike dropEmpty, this keeps the mask objects and only clears them, so references handed
      // out earlier stay attached.
      for(SampleMask mask : this.masks) {
         if (mask != null) {
            mask.clear();
         }
      }

   }

   public void union(BeamMask other) {
      for(int i = 0; i < other.getBeamCount(); ++i) {
         SampleMask otherMask = other.existingMask(i);
         if (otherMask != null) {
            // maskAt creates this beam's mask if needed, so beams set only in other become set
            // here.
            this.maskAt(i).union(otherMask);
         }
      }

   }

   public void unionAll(Collection<BeamMask> others) {
      others.forEach(this::union);
   }

   public boolean mergeChanged(BeamMask other) {
      boolean changed = false;

      for(int i = 0; i < other.getBeamCount(); ++i) {
         SampleMask mask = this.existingMask(i);
         SampleMask otherMask = other.existingMask(i);
         if (mask != null && otherMask != null) {
            // Only beams with masks on both sides are merged; changed is true if any merge call
            // reported a change.
            changed |= mask.merge(otherMask);
         }
      }

      return changed;
   }

   public boolean overlaps(BeamMask other) {
      for(int i = 0; i < other.getBeamCount(); ++i) {
         SampleMask mask = this.existingMask(i);
         SampleMask otherMask = other.existingMask(i);
         if (mask != null && otherMask != null && mask.intersects(otherMask)) {
            return true;
         }
      }

      return false;
   }

   public void forEachSample(SampleVisitor visitor) {
      for(int beamIndex = 0; beamIndex < this.getBeamCount(); ++beamIndex) {
         SampleMask mask = this.existingMask(beamIndex);
         if (mask != null) {
            // Ranges come as consecutive pairs of start (inclusive) and end (exclusive) sample indices.
            int[] ranges = mask.getRanges().toArray();
            // Example: ranges [2, 5, 8, 9] visit samples 2, 3, 4 and 8 of this beam.
            int i = 0;

            while(i < ranges.length) {
               int lower = ranges[i++];
               int upper = ranges[i++];

               for(int sampleIndex = lower; sampleIndex < upper; ++sampleIndex) {
                  visitor.apply(beamIndex, sampleIndex);
               }
            }
         }
      }

   }

   public Element toElement() {
      this.dropEmpty();
      Element element = DocumentHelper.createElement("ping");

      for(int i = 0; i < this.masks.length; ++i) {
         SampleMask mask = this.masks[i];
         if (mask != null) {
            // Channels are written 1-based, so beam index 0 becomes channel 1.
            element.add(mask.toElement(i + 1, false));
         }
      }

      return element;
   }

   public void readElement(Element element) {
      for(Element child : (List<Element>) (List) element.elements()) {
         // Converts the 1-based channel back to a beam index, so channel 3 becomes beam 2; beams
         // without a child element keep their current mask.
         int i = Integer.parseInt(child.attributeValue("channel")) - 1;
         SampleMask mask = new SampleMask(child, this.samplesPerBeam);
         this.masks[i] = mask;
      }

   }
}
