package jalvevan.gtracker;

/**
 * backup_control starts this screen for the product restores (201, 211, 10); backup_pt2 does the work.
 */
public class backup_restore_products extends backup_pt2 {}
