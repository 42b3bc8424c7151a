package tordaTix;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;

import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Phase;

/**
 * The saturation breakdown of a phase: one call-out box per call that has a destination, keyed by
 * the destination entry's name. A box is as wide as the call's share of the phase's service time,
 * WIDTH standing for the whole time; GraphicalTask places the boxes when it draws them.
 */
class GraphicalPhase {
  static final int WIDTH = 100;
  static final int HEIGHT = 8;

  HashMap callOutBoxes = new HashMap();

  GraphicalPhase(Phase phase, Entry entry) {
    float total = value(phase.getNormalResults().get("service-time"));
    for (Iterator i = phase.getCallsOut().iterator(); i.hasNext();) {
      GenericCall call = (GenericCall) i.next();
      Entry dest = call.getDestination();
      if (dest == null)
        continue;
      // Time spent in the call: mean calls times the waiting time of one call.
      float time = value(call.getMeanCallsString()) * value(call.getNormalResults().get("waiting"));
      int w = total > 0 ? Math.round(WIDTH * Math.min(1, time / total)) : 0;
      callOutBoxes.put(dest.getName(), new PhaseCallFractionBox(new Rectangle(0, 0, w, HEIGHT),
          dest.getName(), dest, dest.getTask()));
    }
  }

  /** The number a result or a mean-calls text holds; 0 for none or a variable. */
  static float value(Object text) {
    try {
      return Float.parseFloat((String) text);
    } catch (RuntimeException e) {
      return 0;
    }
  }
}
