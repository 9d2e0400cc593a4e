/*
 * Runs an automated player for an asteroid-shooting game and shows its progress in a Swing window.
 * The constructor builds the GUI, hands this object to a CombatConnection as its CombatAI and
 * starts communication. Each in-game frame, handleState clears the vicinity and colliding lists.
 * It then picks a target (aquireTarget) or keeps one (followTarget), which refill those lists
 * through checkCollisionStatus. approximateTarget iterates calculateTurnTime and
 * calculateShootTime to time the turn and the shot. Then come turning or firing, an emergency
 * hyperspace check and move, which reads the lists.
 */
import gui.MainFrame;
import gui.MainPanel;

import helpers.CombatHeuristics;
import helpers.CombatMessages;
import helpers.CombatStatistics;

import io.CombatAI;
import io.CombatConnection;
import io.CombatControl;
import io.CombatState;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import objects.Asteroid;
import objects.CombatObject;
import objects.PreAsteroid;
import objects.Saucer;
import objects.Ship;
import objects.Shot;
import objects.TargetObject;

import structures.TargetConfiguration;
import structures.TargetInformation;

import utils.Tables;
import utils.Utils;

/**
 * The CombatAI methods overridden here are watchState, handleState, reset and isActivated;
 * everything else is helper logic they call.
 */
public class EarthDefenseBot implements CombatAI {

  public static final String WINDOW_TITLE = "Earth Defense Bot v.0.5.1";

  private MainFrame mainFrame;
  private MainPanel mainPanel;

  private CombatConnection connection;
  /**
   * Created anew on every activation and interrupted and joined on every deactivation.
   */
  private Thread updateGUIThread;

  /**
   * Communication is already started inside the constructor, so the window appears after the
   * connection is running.
   */
  public static void main(String[] arguments) {
    EarthDefenseBot edb = new EarthDefenseBot(arguments);
    edb.show();
  }

  /**
   * The one target configuration kept across frames; a null object means no target, and
   * aquireTarget or followTarget load the best candidate into it with setConfig.
   */
  private TargetConfiguration curTarget = new TargetConfiguration();

  /**
   * Objects whose edge lies within VICINITY_RANGE of the ship, rebuilt every in-game frame;
   * checkEmergencyStatus tests each for a collision within 2 frames.
   */
  private LinkedList<CombatObject> vicinity = new LinkedList<CombatObject>();

  /**
   * Objects on a collision course within EVASION_MIN_TIME; move accelerates while this list, minus
   * the current target, is not empty.
   */
  private LinkedList<CombatObject> colliding = new LinkedList<CombatObject>();

  /**
   * Long.MAX_VALUE marks "no shot at this target yet": with a non-negative TIME the difference
   * TIME - lastShotTime is negative, so the 3 and 6 frame timeouts cannot fire until a shot has
   * been taken.
   */
  private long lastShotTime = Long.MAX_VALUE;

  /**
   * Latch so the loss message and the death count happen once per lost ship, not once per frame
   * while the ship is gone.
   */
  private boolean isShipLost = false;

  /**
   * Speed limit, in the same ceil(speed * 8) units as shipSpeed in move, below which move keeps
   * accelerating to evade; checkCollisionStatus can raise it and move resets it to 8.0.
   */
  private double maxEvasionSpeed = 8.0;

  private boolean isStartingAutonomous = true;

  private boolean isStoppingAutonomous = true;

  /**
   * Volatile because the GUI loop thread reads it without taking the lock; writes go through the
   * synchronized setActivated.
   */
  private volatile boolean isActivated = false;

  /**
   * Set by the GUI thread every 500 ms and on activation, so updateStatistics refreshes the
   * statistics panel about twice a second instead of every frame.
   */
  private boolean isDataDirty = false;

  /**
   * Forces aquireTarget instead of followTarget at the next decision; aquireTarget clears it
   * again.
   */
  private boolean forceTargetSwitch = false;

  /**
   * Four fixed points; move steers towards whichever is nearest to the ship.
   */
  private Point[] strategicPositions = {new Point(148, 276), new Point(875, 276), new Point(148, 747),
      new Point(875, 747)};

  /**
   * Refreshes time, frame and loss display and the panel every 500 ms while active. The interrupt
   * from setActivated only cuts the sleep short; the exception is swallowed, so one more refresh
   * runs before the loop sees isActivated false and ends.
   */
  private Runnable updateGUICycle = new Runnable() {

    @Override
    public void run() {
      while (isActivated) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        updateStatus();
        mainPanel.repaint();
        isDataDirty = true;
      }

    }

  };

  /**
   * Dispatches on which control produced the event.
   */
  public ActionListener controlListener = new ActionListener() {

    @Override
    public void actionPerformed(ActionEvent e) {
      if (mainPanel.controlPanel.isServerButtonClicked(e)) {
        // Uses the connection as the dialog's initial value; a cancelled dialog returns null and
        // leaves everything unchanged.
        Object newServer = JOptionPane.showInputDialog(mainFrame, "Please enter the new server IP: ", "Select Server",
            JOptionPane.QUESTION_MESSAGE, null, null, connection);
        if (newServer != null) {
          // The bot is deactivated before the host changes, which stops the GUI thread and dumps
          // statistics for the old run.
          setActivated(false);
          connection.selectHost(newServer.toString());
        }
      } else if (mainPanel.controlPanel.isStartButtonClicked(e)) {
        toggleActivated();
      } else if (mainPanel.controlPanel.isAutoStartBoxToggled(e)) {
        isStartingAutonomous = !isStartingAutonomous;
      } else if (mainPanel.controlPanel.isAutoStopBoxToggled(e)) {
        isStoppingAutonomous = !isStoppingAutonomous;
      }
    }

  };

  /**
   * The GUI is built first so the combat and status panels exist before they are registered as
   * message and connection outputs. An optional first argument replaces the host and a second the
   * port; a non-numeric port makes parseInt throw NumberFormatException.
   */
  public EarthDefenseBot(String[] args) {
    Utils.init();

    mainPanel = new MainPanel(controlListener);
    mainFrame = new MainFrame("/icon.gif", WINDOW_TITLE, mainPanel);

    CombatMessages.setGUIOutput(mainPanel.combatPanel);

    String host = CombatConnection.DEFAULT_HOST;
    if (args.length > 0) {
      host = args[0];
    }
    int port = CombatConnection.DEFAULT_PORT;
    if (args.length > 1) {
      port = Integer.parseInt(args[1]);
    }

    connection = new CombatConnection(host, port, this);
    connection.setGUIOutput(mainPanel.statusPanel);

    connection.startCommunication();
  }

  /**
   * Solves the circular dependency between when a shot lands and where the target will be by
   * fixed-point iteration. Each pass predicts the target after the current timeTaken with
   * preCalculate, then recomputes turn and shoot time against that prediction. At most 10 passes
   * run. It stops after two invalid passes in a row, or once both the angle index and the time
   * repeat. Returns the configuration's final validity.
   */
  public boolean approximateTarget(TargetConfiguration config, CombatState state, CombatControl control) {
    calculateTurnTime(config, config.info, control);
    // Cleared so the first timeTaken is built only from the turn time just computed, not from
    // values left by an earlier use of this configuration.
    config.shootTime = 0;
    config.postWaitTime = 0;

    int[] timeTaken = new int[10];
    int i = 0;
    int invalidCount = 0;
    boolean isConverging = true;
    boolean isFinished = false;
    do {
      int lastAngleIndex = config.angleIndex;
      timeTaken[i] = config.getTimeTaken();
      config.preCalculate(timeTaken[i], state, control, false);
      calculateTurnTime(config, config.preCalc, control);
      calculateShootTime(config, config.preCalc, control);

      int angleIndexDif = Utils.getAngleIndexDif(config.angleIndex, lastAngleIndex);

      // Oscillation check: the current time is compared with passes at least two back, down to
      // index 1. For example, times 30, 32, 31, 32 match at i = 3, j = 1, so the iteration is
      // declared non-converging.
      for (int j = i - 2; j > 0; j--) {
        if (timeTaken[i] == timeTaken[j]) {
          isConverging = false;
          break;
        }
      }
      if (!isConverging) {
        // Sums the cycle backwards until the repeated value; for 30, 32, 31, 32 this adds 32 and
        // 31, giving timeSum 63 over numTimes 2.
        int timeSum = timeTaken[i];
        int numTimes = 1;
        for (int j = i - 1; j > 0; j--) {
          if (timeTaken[j] == timeTaken[i]) break;
          timeSum += timeTaken[j];
          numTimes++;
        }
        // A whole average is used directly; otherwise, as with 63 / 2, the choice between 31 and
        // 32 is made below.
        if (timeSum % numTimes == 0)
          timeTaken[i] = timeSum / numTimes;
        else {
          // Sign of the cross product of the ship-to-target vector with the target's movement,
          // flipped when the ship's movement angle is clockwise of the target angle; a negative
          // result picks the rounded-up time.
          double crossProduct =
              config.info.difX * config.object.getMovementY() - config.info.difY * config.object.getMovementX();
          if (Utils.getAngleDif(state.getShip().getMovementAngle(), config.info.angle) < 0.0) {
            crossProduct *= -1.0;
          }
          if (crossProduct < 0.0) {
            timeTaken[i] = timeSum / numTimes + 1;
          } else {
            timeTaken[i] = timeSum / numTimes;
          }
        }
        // Recomputes once at the averaged time and stores the result with the final flag;
        // isConverging is now false, so the loop ends after this pass.
        config.preCalculate(timeTaken[i], state, control, false);
        calculateTurnTime(config, config.preCalc, control);
        calculateShootTime(config, config.preCalc, control);
        timeTaken[i] = config.getTimeTaken();
        config.preCalculate(timeTaken[i], state, control, true);
      }
      // Counts only consecutive invalid passes; one valid pass resets the count.
      if (!config.isValid) {
        invalidCount++;
      } else {
        invalidCount = 0;
      }

      isFinished = invalidCount == 2 || i == 9 || ((i > 0) && (angleIndexDif == 0) && (timeTaken[i] == timeTaken[i - 1]));

      i++;
    } while (!isFinished && isConverging);

    // Extra refinement only for a precisely moving target and a stationary ship. If the aim is not
    // hittable, postWaitTime is raised one frame at a time, starting just past turnTime -
    // preWaitTime, for up to 10 tries. The target counts as difficult only when all 10 tries fail.
    // In the other cases isDifficult keeps its earlier value.
    if (config.isValid) {
      if (config.object.isMovementPrecise() && !state.getShip().isMoving()) {
        i = 0;
        config.preCalc.angleDif = Utils.getAngleDif(Utils.TABLES.getAngle(config.angleIndex), config.preCalc.angle);
        if (!CombatHeuristics.isTargetHittable(config, config.preCalc)) {
          config.postWaitTime = config.turnTime - config.preWaitTime;
          do {
            config.postWaitTime++;
            config.preCalculate(config.getWaitTime() + config.shootTime, state, control, false);
            calculateTurnTime(config, config.preCalc, control);
            calculateShootTime(config, config.preCalc, control);
            config.preCalc.angleDif = Utils.getAngleDif(Utils.TABLES.getAngle(config.angleIndex), config.preCalc.angle);
          } while (++i < 10 && !CombatHeuristics.isTargetHittable(config, config.preCalc));
        }
        // Final prediction at the moment the shot lands: the longer of waiting and turning, plus
        // the shot's flight time.
        config.preCalculate(Math.max(config.getWaitTime(), config.turnTime) + config.shootTime, state, control, true);
        if (i < 10)
          config.isDifficult = false;
        else
          config.isDifficult = true;
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Full scan that rates every untargeted asteroid and a live saucer, keeping the lowest rating in
   * curTarget. Because curTarget.object is nulled first, it is still null afterwards if no
   * candidate produced a valid approximation.
   */
  public void aquireTarget(CombatState state, CombatControl control, boolean firstInterpretation) {
    Ship ship = state.getShip();
    Saucer saucer = state.getSaucer();

    double bestRating = Double.MAX_VALUE;
    TargetConfiguration config = new TargetConfiguration();
    curTarget.object = null;
    curTarget.isDifficult = false;
    forceTargetSwitch = false;

    int asteroidNum = state.getAsteroidNumber();
    for (Asteroid curAsteroid : state.getAsteroids()) {
      config.calculate(ship, curAsteroid);
      if (firstInterpretation) {
        checkCollisionStatus(config, false);
      }

      // Asteroids already being targeted are skipped, but a pending fragment (PreAsteroid) they
      // will spawn is rated in their place.
      if (curAsteroid.getTargetedStatus() == 0) {
        // Wait for the precision delay at this distance, plus one frame.
        config.preWaitTime = CombatHeuristics.getPrecisionDelay(config.info.distance, curAsteroid) + 1;

        if (approximateTarget(config, state, control)) {
          config.prioritization = CombatHeuristics.getCollidingPrioritization(config);

          if (config.isBetterThan(bestRating)) {
            bestRating = config.getRating();
            curTarget.setConfig(config);
          }
        }
      } else if (curAsteroid.hasChild()) {
        PreAsteroid child = curAsteroid.getChild();

        config.calculate(ship, child);
        // The fragment cannot be hit before it exists, so waiting starts at its spawn time plus
        // one frame.
        config.preWaitTime = child.getTimeToSpawn() + 1;

        if (approximateTarget(config, state, control) && config.isBetterThan(bestRating)) {
          bestRating = config.getRating();
          curTarget.setConfig(config);
        }
      }
    }

    if (state.isSaucerAlive()) {
      config.calculate(ship, saucer);
      if (firstInterpretation) {
        // A saucer of scale 14 is passed as small, which keeps it out of the colliding list in
        // checkCollisionStatus.
        checkCollisionStatus(config, saucer.getScale() == 14);
      }
      if (saucer.getTargetedStatus() == 0) {
        if (approximateTarget(config, state, control)) {
          config.prioritization = CombatHeuristics.getSaucerPrioritization(state, config, saucer, asteroidNum);
          if (config.isBetterThan(bestRating)) {
            bestRating = config.getRating();
            curTarget.setConfig(config);
          }
        }
      }
    }
  }

  /**
   * Flight frames are distance over the shot speed at the chosen angle index, rounded. With a fire
   * already queued 2 frames are added. Otherwise the addition is max(2 - max(wait, turn), 1),
   * which is 2 only when there is no wait or turn, plus one more while the ship is firing.
   * Example: distance 300 at speed 8 is round(37.5) = 38, and a queued fire makes 40.
   */
  public void calculateShootTime(TargetConfiguration config, TargetInformation info, CombatControl control) {
    config.shootTime = (int) Math.round(info.distance / Utils.TABLES.getShotSpeed(config.angleIndex));
    if (control.willFire()) {
      config.shootTime += 2;
    } else {
      config.shootTime += Math.max(2 - Math.max(config.getWaitTime(), config.turnTime), 1);

      if (control.isFiring()) config.shootTime++;
    }
  }

  /**
   * Counts frames to rotate the ship's byte angle index to the one that best aims at info.angle,
   * and stores that index in config.angleIndex. A turn already commanded this frame counts as one
   * frame and shifts the starting index. A positive angle difference is handled counter-clockwise
   * with incByteAngle, a negative one clockwise with decByteAngle.
   */
  public void calculateTurnTime(TargetConfiguration config, TargetInformation info, CombatControl control) {
    config.turnTime = 0;
    int startIndex = config.ship.getAngleIndex();

    if (control.isTurningLeft()) {
      config.turnTime++;
      startIndex = Utils.incByteAngle(startIndex);
    } else if (control.isTurningRight()) {
      config.turnTime++;
      startIndex = Utils.decByteAngle(startIndex);
    }
    info.angleDif = Utils.getAngleDif(Utils.TABLES.getAngle(startIndex), info.angle);
    int nextIndex = startIndex;
    // The first loops step across the sign change of the table angle so the ship angle is on the
    // target's side. The reach test then steps until the target angle is passed.
    if (info.angleDif > 0.0) {
      if (info.angle < 0.0) {
        while (Utils.TABLES.getAngle(nextIndex) > 0.0) {
          config.turnTime++;
          nextIndex = Utils.incByteAngle(nextIndex);
        }
      } else {
        while (Utils.TABLES.getAngle(nextIndex) < 0.0) {
          config.turnTime++;
          nextIndex = Utils.incByteAngle(nextIndex);
        }
      }
      while (!Utils.isAngleReachedCCW(Utils.TABLES.getAngle(nextIndex), info.angle)) {
        config.turnTime++;
        nextIndex = Utils.incByteAngle(nextIndex);
      }

      // Keeps whichever of the overshooting index and the one before it is closer to the target
      // angle; keeping the earlier one saves the last step.
      double difNext = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(nextIndex), info.angle));
      config.angleIndex = Utils.decByteAngle(nextIndex);
      double difLast = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(config.angleIndex), info.angle));

      if (difNext > difLast)
        config.turnTime--;
      else
        config.angleIndex = nextIndex;

      // Tries one step less when the miss at that angle, sin(difference) times distance, stays
      // inside the hit zone. For example, 0.02 rad at distance 400 misses by about 8 units.
      if (config.angleIndex != startIndex) {
        nextIndex = Utils.decByteAngle(config.angleIndex);
        difLast = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(nextIndex), info.angle));

        double hitZone = CombatHeuristics.getImprovedHitZone(config.object);

        double deviationLast = Utils.TABLES.sin(difLast) * info.distance;

        if (deviationLast < hitZone) {
          config.turnTime--;
          config.angleIndex = nextIndex;
        }
      }
    } else {
      if (info.angle > 0.0) {
        while (Utils.TABLES.getAngle(nextIndex) < 0.0) {
          config.turnTime++;
          nextIndex = Utils.decByteAngle(nextIndex);
        }
      } else {
        while (Utils.TABLES.getAngle(nextIndex) > 0.0) {
          config.turnTime++;
          nextIndex = Utils.decByteAngle(nextIndex);
        }
      }
      while (!Utils.isAngleReachedCW(Utils.TABLES.getAngle(nextIndex), info.angle)) {
        config.turnTime++;
        nextIndex = Utils.decByteAngle(nextIndex);
      }

      double difNext = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(nextIndex), info.angle));
      config.angleIndex = Utils.incByteAngle(nextIndex);
      double difLast = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(config.angleIndex), info.angle));

      if (difNext > difLast)
        config.turnTime--;
      else
        config.angleIndex = nextIndex;

      if (config.angleIndex != startIndex) {
        nextIndex = Utils.incByteAngle(config.angleIndex);
        difLast = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(nextIndex), info.angle));

        double hitZone = CombatHeuristics.getImprovedHitZone(config.object);

        double deviationLast = Utils.TABLES.sin(difLast) * info.distance;

        if (deviationLast < hitZone) {
          config.turnTime--;
          config.angleIndex = nextIndex;
        }
      }
    }

    // One extra frame when turning is needed but no turn is in progress; for example, 3 steps from
    // a standstill cost 4 frames.
    if ((config.turnTime > 0) && !control.isTurningLeft() && !control.isTurningRight()) {
      config.turnTime++;
    }
  }

  /**
   * Records the object in vicinity when its edge is within VICINITY_RANGE and stores its predicted
   * collision time.
   */
  public void checkCollisionStatus(TargetConfiguration config, boolean isSmallSaucer) {
    if ((config.info.distance - config.object.getRadius()) < Utils.VICINITY_RANGE) {
      vicinity.add(config.object);
    }
    config.collisionTime = Utils.willCollideWithin(config.ship, config.object, Utils.EVASION_MIN_TIME);
    // EVASION_MIN_ANGLE_ASTEROID is 5/11 * PI
    if (!isSmallSaucer && (config.object.getTargetedStatus() == 0) && (config.collisionTime < Utils.EVASION_MIN_TIME)
        && (Math.abs(config.info.angleDif) > Utils.EVASION_MIN_ANGLE_ASTEROID)) {
      colliding.add(config.object);
      // Evasion speed scales with that angle on either side. At PI it is 11/5 * 8 = 17.6.
      maxEvasionSpeed = Math.max(maxEvasionSpeed, ((Math.abs(config.info.angleDif) / Utils.EVASION_MIN_ANGLE_ASTEROID) * 8.0));
    }
  }

  /**
   * Like aquireTarget, but the current target stays unless a candidate beats its rating, read
   * before reCalculate. Asteroids must also pass isTargetSwitchReasonable. While the target's ID
   * is -1, each approximated asteroid replaces the previous choice whatever its rating. The saucer
   * is then compared by rating alone.
   */
  public void followTarget(CombatState state, TargetObject targetObject, CombatControl control,
      boolean firstInterpretation) {
    double bestRating = curTarget.getRating();
    curTarget.reCalculate();

    TargetConfiguration config = new TargetConfiguration();
    Ship ship = state.getShip();
    Saucer saucer = state.getSaucer();
    boolean newTarget = false;

    int asteroidNum = state.getAsteroidNumber();
    for (Asteroid curAsteroid : state.getAsteroids()) {
      config.calculate(ship, curAsteroid);
      if (firstInterpretation) {
        checkCollisionStatus(config, false);
      }
      if ((curAsteroid.getTargetedStatus() == 0) && CombatHeuristics.isTargetSwitchReasonable(targetObject, config)) {
        config.preWaitTime = CombatHeuristics.getPrecisionDelay(config.info.distance, curAsteroid) + 1;

        if (approximateTarget(config, state, control)) {
          config.prioritization = CombatHeuristics.getCollidingPrioritization(config);

          if (config.isBetterThan(bestRating) || (targetObject.getID() == -1)) {
            bestRating = config.getRating();
            curTarget.setConfig(config);
            newTarget = true;
          }
        }
      }
    }

    if (state.isSaucerAlive()) {
      config.calculate(ship, saucer);

      if (firstInterpretation) {
        checkCollisionStatus(config, saucer.getScale() == 14);
      }

      if (saucer.getTargetedStatus() == 0) {
        if (approximateTarget(config, state, control)) {
          config.prioritization = CombatHeuristics.getSaucerPrioritization(state, config, saucer, asteroidNum);

          if (config.isBetterThan(bestRating)) {
            bestRating = config.getRating();
            curTarget.setConfig(config);
            newTarget = true;
          }
        }
      }
    }

    // A switch counts as a new target and clears the shot timer, so its timeouts restart.
    if (newTarget) {
      CombatStatistics.TARGET_COUNT++;
      lastShotTime = Long.MAX_VALUE;
    }
  }

  /**
   * Per-frame decision: update statistics, rebuild the collision lists, choose or keep a target,
   * and turn or fire at it. Then come hyperspace if a collision is imminent and movement in
   * movement phases. Outside a game it only presses start when autonomous start is on.
   */
  @Override
  public void handleState(CombatState state, CombatControl control) {
    if (state.isIngame()) {
      Ship ship = state.getShip();

      updateStatistics(state);

      // Must run before the target scans and checkEmergencyStatus, which refill both lists for
      // this frame.
      colliding.clear();
      vicinity.clear();

      if (ship.isAlive() && !control.isWarping()) {
        if (isShipLost) {
          CombatMessages.verbose(7);
          isShipLost = false;
        }

        if ((curTarget.object == null) || !curTarget.object.isAlive()) {
          forceTargetSwitch = true;
        }

        boolean reinterprete = false;
        if (forceTargetSwitch || CombatHeuristics.isMaxShotCountReached(curTarget.object)) {
          // Before leaving a target, a fragment expected from it is recorded at the predicted
          // distance and flight time, so later scans can aim at where the children will appear.
          if (CombatHeuristics.willSpawnChildren(curTarget.object, state)) {
            ((Asteroid) curTarget.object).createChild(curTarget.preCalc.distance, (int) Math.round(curTarget.preCalc.distance
                / Utils.TABLES.getShotSpeed(curTarget.angleIndex)));
          }

          aquireTarget(state, control, true);

          if (curTarget.object != null) {
            CombatStatistics.TARGET_COUNT++;
            if (curTarget.object instanceof Saucer) {
              CombatMessages.verbose(3);
            } else if (!state.isSaucerAlive()) {
              CombatMessages.verbose(8);
            }

            lastShotTime = Long.MAX_VALUE;
          }
        } else {
          // Advances the stored configuration by the frames elapsed since the last packet before
          // re-rating it against other candidates.
          curTarget.passTime(state.getPacketDif());
          followTarget(state, curTarget.object, control, true);
        }

        if (curTarget.object != null) {
          if (approximateTarget(curTarget, state, control)) {
            // Turns while more than one frame of turning remains, in the direction given by the
            // sign of the predicted angle difference.
            if (curTarget.turnTime > 1) {
              if (curTarget.preCalc.angleDif > 0.0) {
                control.turnLeft();
              } else {
                control.turnRight();
              }
            } else if (ship.isTorpedoReady() && curTarget.isReadyToFire(state)) {
              if (!control.willFire() && !control.isFiring()
                  && CombatHeuristics.isTargetHittable(curTarget, curTarget.preCalc)) {
                control.fire();
                lastShotTime = CombatStatistics.TIME;
                // Marks the target as fired upon for 2 queue frames plus the shot's flight time,
                // matching the delay calculateShootTime adds for a queued fire.
                state.fireFlag(
                    curTarget.object,
                    2 + (int) Math.round(curTarget.preCalc.distance / Utils.TABLES.getShotSpeed(curTarget.angleIndex)));
                // Once the target has all the shots it needs, a second pass this frame picks the
                // next target without waiting a frame.
                if (CombatHeuristics.isMaxShotCountReached(curTarget.object)) {
                  reinterprete = true;
                }
              }
            } else {
              // Not yet aimed or ready: the target is given up 3 frames after the last shot, and 6
              // frames after it in any case.
              if ((CombatStatistics.TIME - lastShotTime) > 3) {
                forceTargetSwitch = true;
                reinterprete = true;
              }
            }
            if ((CombatStatistics.TIME - lastShotTime) > 6) {
              forceTargetSwitch = true;
              reinterprete = true;
            }
          } else {
            forceTargetSwitch = true;
            reinterprete = true;
          }
          if (reinterprete) {
            // Runs with firstInterpretation false, so the collision lists are not filled a second
            // time in the same frame.
            reinterpretState(state, control);
          }
        } else {
          prepareForNextSector(ship, control);
        }

        // The warping check stops a second hyperspace from being requested while one is already
        // under way.
        if (checkEmergencyStatus(state, control) && !control.isWarping()) {
          CombatMessages.verbose(9);
          control.hyperspace();
          forceTargetSwitch = true;
          CombatStatistics.ESCAPES++;
        }
        if (state.isMovementPhase()) {
          move(state, control);
        }
      } else {
        // Reached while the ship is dead or warping. The death is counted once per loss, and idle
        // time and the saucer delay grow every such frame.
        forceTargetSwitch = true;
        if (!isShipLost && ship.isLost()) {
          CombatMessages.verbose(6);
          isShipLost = true;
          CombatStatistics.DEATHS++;
          CombatStatistics.exaggerateSaucerDelay();
        }
        CombatStatistics.increaseSaucerDelay();
        CombatStatistics.IDLE_TIME++;
      }
      // With autonomous stop enabled, the run ends once the game time reaches TIME_LIMIT.
      if (isStoppingAutonomous && (CombatStatistics.TIME >= Utils.TIME_LIMIT)) {
        setActivated(false);
      }
    } else if (isStartingAutonomous && !control.isStarting()) {
      // The isStarting guard keeps start from being sent again while a start is pending.
      control.start();
    }
  }

  @Override
  public synchronized boolean isActivated() {
    return isActivated;
  }

  /**
   * Adds enemy shots that are near the ship to vicinity, and adds them to colliding when they hit
   * within EVASION_MIN_TIME at an angle near the optimum. It then reports an emergency if any
   * vicinity object will collide within 2 frames. Target objects being fired at, or already fired
   * upon, are skipped because the shot is expected to remove them.
   */
  public boolean checkEmergencyStatus(CombatState state, CombatControl control) {
    Ship ship = state.getShip();

    for (Shot curShot : state.getShots()) {
      if (curShot.getOwner() != ship) {
        int difX = Utils.getXDif(ship.getPosX(), curShot.getPosX());
        int difY = Utils.getYDif(ship.getPosY(), curShot.getPosY());
        double distance = Utils.TABLES.dist(difX, difY);

        if ((distance - curShot.getRadius()) < Utils.VICINITY_RANGE) {
          CombatMessages.verbose(4);
          vicinity.add(curShot);
        }

        double angle = Utils.TABLES.atan2(difY, difX);
        double angleDif = Math.abs(Utils.getAngleDif(ship.getMovementAngle(), angle));

        int collisionTime = Utils.willCollideWithin(ship, curShot, Utils.EVASION_MIN_TIME);
        if ((collisionTime < Utils.EVASION_MIN_TIME)
            && (Math.abs(angleDif - Utils.EVASION_OPTIMUM_ANGLE_SHOT) < Utils.EVASION_MAX_DEVIATION_SHOT)) {
          colliding.add(curShot);
        }
      }
    }

    for (CombatObject curObject : vicinity) {
      if (curObject instanceof TargetObject) {
        TargetObject curTargetObject = (TargetObject) curObject;
        if ((control.isFiring() && (curTargetObject.getTargetedStatus() > 0))
            || (curTargetObject.getFiredUponStatus() > 0)) {
          continue;
        }
      }
      if (Utils.willCollideIn(ship, curObject, 2)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Makes up to three acceleration decisions in order, each only if none was made yet: drift to
   * the nearest strategic point, evade colliding objects, then reposition for a difficult target.
   */
  public void move(CombatState state, CombatControl control) {
    Ship ship = state.getShip();

    // Speed in eighths, rounded up; for example, speed 0.3 gives ceil(2.4) = 3, which indexes
    // SPEED_BORDERS.
    int shipSpeed = (int) Math.ceil(ship.getSpeed() * 8.0);

    if (!control.isAccelerating()) {
      double minDist = Double.MAX_VALUE;
      int minX = 0;
      int minY = 0;
      for (int i = 0; i < 4; i++) {
        int x = Utils.getXDif(ship.getPosX(), strategicPositions[i].x);
        int y = Utils.getYDif(ship.getPosY(), strategicPositions[i].y);
        if (Utils.TABLES.dist(x, y) < minDist) {
          minDist = Utils.TABLES.dist(x, y);
          minX = x;
          minY = y;
        }
      }

      double goalAngle = Utils.TABLES.atan2(minY, minX);

      // The facing the ship will have after a turn already commanded this frame.
      int futureShipAngle = ship.getAngleIndex();

      if (control.isTurningLeft()) {
        futureShipAngle = Utils.incByteAngle(futureShipAngle);
      } else if (control.isTurningRight()) {
        futureShipAngle = Utils.decByteAngle(futureShipAngle);
      }

      double angleDif = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(futureShipAngle), goalAngle));
      // Accelerates below speed 8 when the point is farther than the border for the current speed
      // and the facing is within 2 PI / 21 (about 17 degrees) of it.
      if ((shipSpeed < 8) && (minDist > Tables.SPEED_BORDERS[shipSpeed]) && (angleDif < 2 * Math.PI / 21)) {
        control.accelerate();
      }
    }

    if (!control.isAccelerating()) {
      // The current target is not evaded, since it is being shot. maxEvasionSpeed resets only when
      // this block runs, so a frame that accelerated earlier keeps the raised limit.
      colliding.remove(curTarget.object);
      if ((shipSpeed < maxEvasionSpeed) && !colliding.isEmpty()) {
        control.accelerate();
      }
      maxEvasionSpeed = 8.0;
    }

    if (!control.isAccelerating()) {
      // Moves when a difficult target lies more than 45 degrees off and the ship is almost
      // stopped.
      if (curTarget.isDifficult && (shipSpeed < 2) && (Math.abs(curTarget.preCalc.angleDif) > Math.PI / 4)) {
        control.accelerate();
      }
    }
  }

  /**
   * With no target, turns the ship towards the direction the table gives for its position, with a
   * dead zone of PI / 20 (9 degrees) each side.
   */
  public void prepareForNextSector(Ship ship, CombatControl control) {
    double turnAngle = Utils.TABLES.getPreparationDirection(ship.getPosX(), ship.getPosY());

    double angleDif = Utils.getAngleDif(ship.getMovementAngle(), turnAngle);

    double fuzzy = Math.PI / 20;
    if (angleDif > fuzzy) {
      control.turnLeft();
    } else if (angleDif < -fuzzy) {
      control.turnRight();
    }
  }

  /**
   * Second decision in the same frame, mirroring handleState's target choice and aiming. It scans
   * with firstInterpretation false, prints no target messages and never calls itself again.
   */
  public void reinterpretState(CombatState state, CombatControl control) {
    if ((curTarget.object == null) || !curTarget.object.isAlive()) {
      forceTargetSwitch = true;
    }

    Ship ship = state.getShip();

    if (forceTargetSwitch || CombatHeuristics.isMaxShotCountReached(curTarget.object)) {
      if (CombatHeuristics.willSpawnChildren(curTarget.object, state)) {
        ((Asteroid) curTarget.object).createChild(curTarget.preCalc.distance,
            (int) Math.round(curTarget.preCalc.distance / Utils.TABLES.getShotSpeed(curTarget.angleIndex)));
      }
      aquireTarget(state, control, false);

      if (curTarget.object != null) {
        CombatStatistics.TARGET_COUNT++;

        lastShotTime = Long.MAX_VALUE;
      }
    } else {
      followTarget(state, curTarget.object, control, false);
    }

    if (curTarget.object != null) {
      if (approximateTarget(curTarget, state, control)) {
        if (curTarget.turnTime > 1) {
          if (curTarget.preCalc.angleDif > 0.0) {
            control.turnLeft();
          } else {
            control.turnRight();
          }
        } else if (ship.isTorpedoReady() && curTarget.isReadyToFire(state)) {
          if (!control.willFire() && !control.isFiring() && CombatHeuristics.isTargetHittable(curTarget, curTarget.preCalc)) {
            control.fire();
            lastShotTime = CombatStatistics.TIME;
            state.fireFlag(curTarget.object,
                2 + (int) Math.round(curTarget.preCalc.distance / Utils.TABLES.getShotSpeed(curTarget.angleIndex)));
          }
        } else {
          if ((CombatStatistics.TIME - lastShotTime) > 3) {
            forceTargetSwitch = true;
          }
        }

        if ((CombatStatistics.TIME - lastShotTime) > 6) {
          forceTargetSwitch = true;
        }
      } else {
        forceTargetSwitch = true;
      }
    } else {
      prepareForNextSector(ship, control);
    }
  }

  @Override
  public void reset() {
    // Any reset from the CombatAI side deactivates the bot.
    setActivated(false);
  }

  /**
   * Does nothing unless the value changes, so deactivation always follows an activation and
   * updateGUIThread is set by then. The GUI loop reads the volatile flag without the lock, so join
   * can finish while this method holds it.
   */
  public synchronized void setActivated(boolean activated) {
    if (activated != isActivated) {
      isActivated = activated;

      // While active, the window ignores system repaint requests and the GUI thread repaints it
      // instead.
      mainFrame.setIgnoreRepaint(isActivated);
      mainPanel.controlPanel.updateButtons(activated);
      connection.updateStatus();

      // Clears per-run state and statistics so each run starts with no target and no shot history.
      if (activated) {
        isDataDirty = true;
        lastShotTime = Long.MAX_VALUE;
        isShipLost = false;
        maxEvasionSpeed = 8.0;
        forceTargetSwitch = true;
        curTarget.object = null;

        CombatStatistics.reset();
        CombatMessages.reset();
        mainPanel.combatPanel.resetCombatEventList();

        updateGUIThread = new Thread(updateGUICycle);
        updateGUIThread.setName("Time Thread");
        updateGUIThread.setPriority(Thread.MIN_PRIORITY);
        updateGUIThread.start();
      } else {
        try {
          updateGUIThread.interrupt();
          updateGUIThread.join();
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
        // Statistics are written out only after the GUI thread has ended.
        CombatStatistics.dumpToFile();
        System.gc();
      }
    }
  }

  public void show() {
    mainFrame.pack();
    mainFrame.centerOnScreen();
    mainFrame.setVisible(true);
  }

  public synchronized void toggleActivated() {
    setActivated(!isActivated);
  }

  /**
   * Game time advances by the packet difference, so frames that were skipped still count.
   */
  public void updateStatistics(CombatState state) {
    CombatStatistics.TIME += state.getPacketDif();
    if (isDataDirty) {
      mainPanel.statisticsPanel.updateStatus(CombatStatistics.getScore(), CombatStatistics.SPACE_SECTOR,
          state.getAsteroidNumber());
      mainPanel.statisticsPanel.updateActions(CombatStatistics.SHOTS_FIRED, CombatStatistics.DEATHS,
          CombatStatistics.ESCAPES, CombatStatistics.getGlobalSaucerCount());
      mainPanel.statisticsPanel.updateRatings(CombatStatistics.getTargetRate(), CombatStatistics.getShootingRate(),
          CombatStatistics.getHitRate(), CombatStatistics.getActivityRate());
      isDataDirty = false;
    }
  }

  public void updateStatus() {
    mainPanel.statusPanel.updateTime(CombatStatistics.TIME);
    mainPanel.statusPanel.updateFrame(CombatStatistics.TIME);
    mainPanel.statusPanel.updateLoss(CombatStatistics.PACKET_LOSS);
  }

  @Override
  public void watchState(CombatState state, CombatControl control) {
    if (isStartingAutonomous && !state.isIngame()) {
      setActivated(true);
    }
  }
}
