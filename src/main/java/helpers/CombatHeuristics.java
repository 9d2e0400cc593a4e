package helpers;

import io.CombatState;

import objects.Asteroid;
import objects.Saucer;
import objects.Ship;
import objects.Shootable;
import objects.TargetObject;

import structures.TargetConfiguration;
import structures.TargetInformation;

import utils.Tables;
import utils.Utils;

public class CombatHeuristics {

	/**
	 * Returns 0 whenever waiting for the next saucer is judged worthwhile; otherwise scales the
	 * collision factor by saucer scale and by how many asteroids remain.
	 */
	public static double getSaucerPrioritization(CombatState combatState, TargetConfiguration config, Saucer saucer, int asteroidNum) {
		if (isSaucerCampingReasonable(combatState, config)) {
			return 0;
		}
		double prio = getCollidingPrioritization(config);									
		// Scale 14 saucers get the lower weights: 0.25 with more than three asteroids, 0.75
		// otherwise; other saucers get 0.75 or 1.25.
		if (saucer.getScale() == 14) {
			if (asteroidNum > 3)
				prio *= 0.25;
			else
				prio *= 0.75;
		} else {
			if (asteroidNum > 3)
				prio *= 0.75;
			else
				prio *= 1.25;
		}
		return prio;
	}
	
	public static double getCollidingPrioritization(TargetConfiguration config) {
		// Only collision times strictly between 4 and 60 lower the factor below 1.0; everything
		// else gives 1.0.
		if (config.collisionTime > 4 && config.collisionTime < Utils.EVASION_MIN_TIME) {
            return 0.5 + config.collisionTime / 120;
        }
		return 1.0;
	}
	
	// check if maximum number of shots on target is already reached
	public static boolean isMaxShotCountReached(TargetObject object) {
		int shotsFired = object.getTargetedStatus();
		// Shot limits: scale 0 allows four shots, scale 14 one, scale 15 one for a saucer and
		// three otherwise. Other scales never reach a limit.
		switch (object.getScale()) {
			case 0: 	if (shotsFired > 3) return true; break;
			case 14: 	if (shotsFired > 0) return true; break;
			// The non-saucer branch needs no break because it is the last case.
			case 15: 	if (object instanceof Saucer) { if (shotsFired > 0) return true; break; }
						else { if (shotsFired > 2) return true; }
		}
		return false;
	}
	
	// check if switching from the old target to the new one is reasonable
	public static boolean isTargetSwitchReasonable(TargetObject oldTarget, TargetConfiguration newTarget) {
		// Staying on the same target never counts as a switch.
		if (newTarget.object != oldTarget) {										// case 1: check if new target is actual new one
			if (newTarget.collisionTime < Utils.EVASION_MIN_TIME) {					// case 2: Is new state about colliding?
				if (oldTarget.getTargetedStatus() == 0) {							// case 2-1: Old target is not shot yet, so nothing to loose
					return true;    
				} else {															// case 2-2: Old target already shot, so could waste torpedo on new one!
					Ship ship = newTarget.ship;
					Shootable fastestTorpedo = ship.getFastestTorpedo();        
					// With shots already on the old target, switch only if one torpedo is left and
					// the fastest one in flight lands later than three ticks before the new
					// collision.
					if (ship.getAvailableTorpedos() == 1 && fastestTorpedo != null && fastestTorpedo.getTimeToDestination() > newTarget.collisionTime - 3) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				if (newTarget.object.getMovementPrecision() < Utils.MAX_MOVE_PRECISION) {	// case 3: new target moves imprecisely
					if (oldTarget.getTargetedStatus() == 0) {						// case 3-1: Old target is not shot yet, so nothing to loose
						return true;
					} else {														// case 3-2: Old target already shot, so we should consider not to loose any time!
						return false;
					}
				} else {															// case 4: new target moves precisely
					return false;													// No switch!
				}
			}
		}
		return false;
	}

	// check if saucer is currently reachable by camping
	public static boolean isSaucerCampingReasonable(CombatState combatState, TargetConfiguration config) {
		if (CombatStatistics.getSectorSaucerCount() > 0 && combatState.isLastTargetLeft()) {						
			// The index is capped at 19 so the table lookup stays in range however many saucers
			// were destroyed.
			int timeToNextSaucer = Tables.SAUCER_SPAWN_DELAY[Math.min(19,CombatStatistics.getGlobalSaucerCount())];
			int timePassed = CombatStatistics.getPassedSaucerWaitTime();
			// include the time needed to finish the current target
            timePassed += config.getFinalTimeTaken() + Utils.EXPLOSION_DELAY - 2;
			// Camping pays off only if the saucer is due within the next 1 to 59 ticks.
			if (timeToNextSaucer-timePassed > 0 && (timeToNextSaucer-timePassed < Utils.MAX_SAUCER_CAMP_TIME)) {
				return true;
			}
		}
		return false;
	}	
	
	// check if target is too difficult to hit because it moves very precise and it is very far away
	public static boolean isTargetDifficult(TargetConfiguration config) {
		if (!config.object.isMovementPrecise()) return false;
		int minDist;
		switch (config.object.getScale()) {
			case 0: minDist = 560; break;
			case 15: minDist = 272; break;
			default: minDist = 200;
		}
		if (config.preCalc.distance > minDist) {
			double directionDif = Math.abs(config.object.getMovementAngle() - Utils.getCounterAngle(config.info.angle));
			while (directionDif > Math.PI) directionDif -= Math.PI;
			if (directionDif > Math.PI/2) directionDif = Math.PI - directionDif;
			if (directionDif < 3*Math.PI/256) {	// check direction precision
				double angleDif = Math.abs(Utils.getAngleDif(Utils.TABLES.getAngle(config.angleIndex),config.preCalc.angle));
				if (angleDif < Math.PI/4) {	// check if target is remotely in front of ship
					double hitZone = getHitZone(config.object);
					// Sideways offset of the aim line at the target, e.g. angle 0.1 rad at
					// distance 300 gives about 30.
					double deviation = Utils.TABLES.sin(angleDif) * config.preCalc.distance;
					if (deviation >= hitZone) 
						return true;
					else 
						return false;
				} 
			}
		}
		return false;
	}
	
	// check if target is directly hittable at the moment
	public static boolean isTargetHittable(TargetConfiguration config, TargetInformation info) {
		if (Math.abs(info.angleDif) < Math.PI/4) {									// check if target is remotely in front of ship			
			double hitZone = getHitZone(config.object);
			double deviation = Utils.TABLES.sin(Math.abs(info.angleDif)) * info.distance;
			// A target already being shot counts as hittable whenever it is within 45 degrees,
			// whatever its offset.
			if (deviation < hitZone || config.object.getTargetedStatus() > 0) {
				return true;
			}
		} 
		return false;
	}
		
	// get the ship's hit zone for target
	public static double getHitZone(TargetObject object) {
		double hitZone = object.getRadius();
		// Large targets use two thirds of their radius, so radius 12 gives about 8.
		if (hitZone > 8) hitZone *= 0.666;
		return hitZone;
	}
	
	// get the ship's improved hit zone for target
	public static double getImprovedHitZone(TargetObject object) {
		double hitZone = object.getRadius();
		// Radius 12 gives about 4; radius 8 or less loses one unit, so 8 gives 7.
		if (hitZone > 8) hitZone *= 0.333;
		else hitZone -= 1.0;
		return hitZone;
	}			
	
	// get the number of ticks to wait for precision dependent on distance and target
	public static int getPrecisionDelay(double distance, TargetObject target) {
		int precision = 0;
		// A null target waits as if its movement precision were 0.
		if (target != null) precision = target.getMovementPrecision();
		if (distance < 80.0) return 0;
		// Example: distance 200 with precision 1 gives 4-1 = 3 ticks; the delay never goes below
		// 0.
		if (distance < 160.0) return Math.max(0, 2-precision);
		if (distance < 240.0) return Math.max(0, 4-precision);
										 				  return Math.max(0, 8-precision);
	}

	// check if target has children
	public static boolean willLoseChildren(TargetObject object, int asteroidNumber) {
		// Only above 24 asteroids; scales 0 and 15 return true, all others false.
		if (asteroidNumber > 24) {
			switch (object.getScale()) {
				case 0:  return true;
				case 14: return false;
				case 15: return true;
			}
		}
		return false;
	}		

	// check if target will spawn reward object
	public static boolean willSpawnChildren(TargetObject target, CombatState combatState) {
		// Only asteroids qualify, and every scale uses the same condition.
		if (target == null || !(target instanceof Asteroid)) return false;
		int targetedStatus = target.getTargetedStatus();
		switch (target.getScale()) {
			case 0:	 if (targetedStatus > 0 && combatState.getAsteroidNumber() < 5 && !combatState.areTargetsLeft())
						return true; 
					return false;
			case 15: if (targetedStatus > 0 && combatState.getAsteroidNumber() < 5 && !combatState.areTargetsLeft())
						return true;
					return false;
			default: if (targetedStatus > 0 && combatState.getAsteroidNumber() < 5 && !combatState.areTargetsLeft())
						return true;
		}				
		return false;
	}
}
