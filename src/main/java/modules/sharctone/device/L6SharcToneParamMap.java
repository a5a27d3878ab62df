/*
 * Translates flat integer parameter IDs into reads and writes on the models held in an L6Patch,
 * and packages those models into patch templates. Each ID carries a group in bits 16-23 and at
 * most one flag bit in the top byte. GetParam and SetParam use the group to find, and usually
 * create, that group's model in its fixed, single or dual slot. They then use the flag to work on
 * the model ID, its slot, its enabled state or, with no flag, a knob param found through a
 * per-group switch. Definitions come from L6AX3ParamDefs, from model-selection definitions built
 * in the constructor, or, for FX knobs, from per-model layout arrays keyed by model ID. Product
 * flags set once in the constructor change which definitions, slots and creation rules apply, and
 * the scratch refs shared by GetParam, SetParam and their overloads are overwritten by each call.
 */
package modules.sharctone.device;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchTemplate;

import java.util.Vector;

/**
 * Subclasses supply the six abstract model ID lists; everything else, including the layout map
 * filled by the protected Setup methods, is built here during construction. Instances hold mutable
 * scratch refs, so calls made on one instance share that state.
 */
abstract public class L6SharcToneParamMap extends L6ParamMap
{
        /**
         * Product identifier passed to the constructor. CreateModelFormat hands it to
         * L6Assets.GetAssetName, so the names listed in every model-selection format depend on it.
         */
        private int                             m_product                                   = -1;
        /**
         * Product family flags. The constructor's if/else chain sets at most one of m_xt, m_bassxt
         * and m_flex3hd147 to true. For a product that none of its checks match, all three stay
         * false, and the methods below take the branches written for a false flag.
         */
        private boolean                 m_bassxt                                       = false;
        private boolean                 m_xt                                           = false;
        private boolean                 m_flex3hd147                   = false;
        /**
         * Create flags that GetModelParamForGroup passes to FindParam when a stomp or EQ knob is
         * looked up. Both start true and are cleared only in the constructor's m_flex3hd147
         * branch; no code in this class sets them back to true.
         */
        private boolean                 m_stomp_model_created  = true;    
        private boolean                 m_eq_model_created              = true;
                               
        /////
        // bits 16-23 == group
        protected static final int              AMP_GROUP                                      = (0x01 << 16); 
        /**
         * Group values run from 0x01 (AMP_GROUP) to 0x0D (AIR_GROUP). GetModelForGroup and
         * GetModelParamForGroup switch on id & 0x00FF0000, so an ID whose group is not one of
         * these constants makes GetModelForGroup return null, and GetParam and SetParam then
         * return false.
         */
        protected static final int              CAB_GROUP                                      = (0x02 << 16);
        protected static final int              STOMP_GROUP                              = (0x03 << 16);
        protected static final int              MOD_GROUP                                      = (0x04 << 16);
        protected static final int              DELAY_GROUP                                  = (0x05 << 16);
        protected static final int              COMP_GROUP                                     = (0x06 << 16);
        protected static final int              GATE_GROUP                                     = (0x07 << 16);
        protected static final int              REVERB_GROUP                                 = (0x08 << 16);
        protected static final int              EQ_GROUP                                               = (0x09 << 16);
        protected static final int              VOLPEDAL_GROUP                               = (0x0A << 16);
        protected static final int              WAH_GROUP                                   = (0x0B << 16);
        protected static final int              SYSTEM_GROUP                                   = (0x0C << 16);
        protected static final int              AIR_GROUP                                              = (0x0D << 16);

        // param UUID flags
        protected static final int              MODELPARAM_FLAG                                = 0x10000000;
        /**
         * The three flags are separate bits of the top byte. GetParam and SetParam compute id &
         * 0xFF000000 and compare it for equality with one flag at a time. An ID with none of them
         * takes the knob path, and an ID carrying two flags would match none of the three tests
         * and also fall to the knob path.
         */
        protected static final int              SLOTPARAM_FLAG                                 = 0x20000000;
        protected static final int              ENABLEPARAM_FLAG                     = 0x40000000;

        /////
        // Param IDs        
        public static final int                 AMP_MODEL                                              = (AMP_GROUP | MODELPARAM_FLAG);
        /**
         * Worked example: AMP_GROUP | 0x01 | ENABLEPARAM_FLAG = 0x00010000 | 0x01 | 0x40000000 =
         * 0x40010001. Masking gives group 0x00010000 and flags 0x40000000, so GetParam reports the
         * amp model's IsEnabled() and SetParam calls SetEnabled. The low 0x01 only keeps the value
         * distinct from the other amp IDs.
         */
        public static final int                 AMP_ENABLE                                             = (AMP_GROUP | (0x01) | ENABLEPARAM_FLAG);
        /**
         * DRIVE is 0x00010002 with no flag, so it takes the knob path. GetAmpParam maps it to
         * PID_AMP_DRIVE (0x00100003) and GetAmpParamDef maps it to L6AX3ParamDefs.AMP_DRIVE. Low
         * bits here are only identifiers, not knob numbers.
         */
        public static final int                 DRIVE                                                     = (AMP_GROUP | 0x02);
        public static final int                 BASS                                                              = (AMP_GROUP | 0x03);
        /**
         * For m_bassxt products, MID, TREBLE and PRESENCE read the same knobs but GetAmpParamDef
         * gives them other definitions: AMP_LO_MID, AMP_HI_MID and AMP_TREBLE.
         */
        public static final int                 MID                                                               = (AMP_GROUP | 0x04);
        public static final int                 TREBLE                                                    = (AMP_GROUP | 0x05);
        public static final int                 PRESENCE                                               = (AMP_GROUP | 0x06);
        public static final int                 CHANVOL                                                   = (AMP_GROUP | 0x07);
        /**
         * With MODELPARAM_FLAG, the value read or written is the cab model's own ID, through GetID
         * and SetID. The definition returned is m_cab_model_def, whose format lists
         * GetCabModelList.
         */
        public static final int                 CAB_MODEL                                              = (CAB_GROUP | MODELPARAM_FLAG);
        public static final int                 MIC_MODEL                                              = (CAB_GROUP | 1);
        /**
         * ROOM_LEVEL belongs to AIR_GROUP, not CAB_GROUP, so it is read from the separate fixed
         * model returned by GetAIRModel rather than from the cab model.
         */
        public static final int                 ROOM_LEVEL                                     = (AIR_GROUP | 0);
        public static final int                 COMP_GAIN                                              = (COMP_GROUP | 0);
        public static final int                 COMP_THRESH                                    = (COMP_GROUP | 1);
        /**
         * Every case label in a Java switch must be a distinct constant, so full IDs must stay
         * distinct. COMP_ENABLE differs from the other comp IDs through its flag bit as well as
         * its low bits.
         */
        public static final int                 COMP_ENABLE                                            = (COMP_GROUP | 2 | ENABLEPARAM_FLAG);                       
        /**
         * COMP_AMOUNT resolves to PID_COMP_AMOUNT, which equals PID_COMP_THRESH. On the comp
         * model, COMP_AMOUNT and COMP_THRESH therefore read and write the same param; only their
         * definitions differ.
         */
        public static final int                 COMP_AMOUNT                                    = (COMP_GROUP | 3);     
        public static final int                 GATE_THRESH                                    = (GATE_GROUP | 0x00);
        public static final int                 GATE_DECAY                                             = (GATE_GROUP | 0x01);  
        public static final int                 GATE_ENABLE                                            = (GATE_GROUP | 0x02 | ENABLEPARAM_FLAG);    
        /**
         * Stomp knobs start at PARAM2. STOMP_PARAM2 maps to knob PID_FX_PARAM2 in GetFXParam and
         * to layout index 1 in GetFXParamDef, so no stomp ID ever reads index 0 of a stomp layout.
         */
        public static final int                 STOMP_MODEL                                    = (STOMP_GROUP | MODELPARAM_FLAG);
        public static final int                 STOMP_PARAM2                     = (STOMP_GROUP | 0x01);
        public static final int                 STOMP_PARAM3                     = (STOMP_GROUP | 0x02);
        public static final int                 STOMP_PARAM4                     = (STOMP_GROUP | 0x03);
        public static final int                 STOMP_PARAM5                     = (STOMP_GROUP | 0x04);
        public static final int                 STOMP_PARAM6                     = (STOMP_GROUP | 0x05);        
        /**
         * STOMP_ENABLE carries ENABLEPARAM_FLAG, so GetParam and SetParam handle it before
         * GetFXParam is reached. GetFXParam also lists it among the IDs that return null.
         */
        public static final int                 STOMP_ENABLE           = (STOMP_GROUP | 0x06 | ENABLEPARAM_FLAG);
        public static final int                 MOD_MODEL                                              = (MOD_GROUP | MODELPARAM_FLAG);
        /**
         * MOD_SPEED uses knob PID_FX_PARAM1 but takes a fixed definition,
         * L6AX3ParamDefs.MOD_SPEED, rather than one from the model's layout array.
         */
        public static final int                 MOD_SPEED                                              = (MOD_GROUP | 0x01);
        /**
         * MOD_NOTE and DELAY_NOTE both map to PID_FX_NOTE (PATCH | 0x00), read on whichever model
         * their group resolves to.
         */
        public static final int                 MOD_NOTE                                               = (MOD_GROUP | 0x02);
        public static final int                 MOD_PARAM2                                             = (MOD_GROUP | 0x03);
        public static final int                 MOD_PARAM3                                             = (MOD_GROUP | 0x04);
        public static final int                 MOD_PARAM4                                             = (MOD_GROUP | 0x05);
        public static final int                 MOD_PARAM5                                             = (MOD_GROUP | 0x06);
        public static final int                 MOD_MIX                                                = (MOD_GROUP | 0x07);                           
        /**
         * MOD_PREPOST = 0x20040008. Its value is not stored in a param. GetParam reports whether
         * the mod model sits in slot 0x50003, and SetParam moves the model between slots
         * 0x00020004 and 0x00050003.
         */
        public static final int                 MOD_PREPOST                                            = (MOD_GROUP | 0x08 | SLOTPARAM_FLAG);
        public static final int                 MOD_ENABLE                                             = (MOD_GROUP | 0x09 | ENABLEPARAM_FLAG);
        public static final int                 MOD_XOVER                                              = (MOD_GROUP | 0x0A);
        /**
         * For m_bassxt, the definition returned for DELAY_MODEL is the one the constructor labels
         * Delay/Verb; for other products it is labelled Delay.
         */
        public static final int                 DELAY_MODEL                                    = (DELAY_GROUP | MODELPARAM_FLAG);
        public static final int                 DELAY_TIME                                             = (DELAY_GROUP | 0x01);
        public static final int                 DELAY_NOTE                                             = (DELAY_GROUP | 0x02);
        public static final int                 DELAY_PARAM2                                   = (DELAY_GROUP | 0x03);
        public static final int                 DELAY_PARAM3                                   = (DELAY_GROUP | 0x04);
        public static final int                 DELAY_PARAM4                                   = (DELAY_GROUP | 0x05);
        public static final int                 DELAY_PARAM5                                   = (DELAY_GROUP | 0x06);                     
        public static final int                 DELAY_MIX                                              = (DELAY_GROUP | 0x07); 
        public static final int                 DELAY_PREPOST                                  = (DELAY_GROUP | 0x08 | SLOTPARAM_FLAG);
        public static final int                 DELAY_ENABLE                                   = (DELAY_GROUP | 0x09 | ENABLEPARAM_FLAG);
        /**
         * DELAY_XOVER and MOD_XOVER both use knob PID_FX_XOVER. DELAY_XOVER's definition is
         * FX_XOVER when m_xt is set and DELAY_XOVER otherwise.
         */
        public static final int                 DELAY_XOVER                                            = (DELAY_GROUP | 0x0A);
        public static final int                 REVERB_MODEL                                   = (REVERB_GROUP | MODELPARAM_FLAG);
        /**
         * Reverb layouts are read by index: REVERB_PREDELAY uses index 0, REVERB_DECAY index 1 and
         * REVERB_TONE index 2 of the array stored for the reverb model's current ID.
         */
        public static final int                 REVERB_DECAY                                   = (REVERB_GROUP | 0x01);
        public static final int                 REVERB_PREDELAY                                = (REVERB_GROUP | 0x02);
        public static final int                 REVERB_TONE                                            = (REVERB_GROUP | 0x03);        
        /**
         * REVERB_MIX uses knob PID_FX_MIX2, not PID_FX_MIX as the mod and delay mix do.
         */
        public static final int                 REVERB_MIX                                             = (REVERB_GROUP | 0x04);
        public static final int                 REVERB_PREPOST                                 = (REVERB_GROUP | 0x05 | SLOTPARAM_FLAG);               
        public static final int                 REVERB_ENABLE                                  = (REVERB_GROUP | 0x06 | ENABLEPARAM_FLAG);
        /**
         * Wah IDs are dispatched by flag first, so WAH_MODEL's low 0x02 plays no part in reading
         * it. WAH_POSITION is the only wah ID that GetWahPedalParam maps to a knob.
         */
        public static final int                 WAH_POSITION                                   = (WAH_GROUP | 0x00);
        public static final int                 WAH_ENABLE                                             = (WAH_GROUP | 0x01 | ENABLEPARAM_FLAG);
        public static final int                 WAH_MODEL                                              = (WAH_GROUP | 0x02 | MODELPARAM_FLAG);
        public static final int                 VOL_PEDAL_MIN                                  = (VOLPEDAL_GROUP | 0x00);
        /**
         * Reads as true when the volume pedal model is in slot 0x50002. SetParam moves the pedal
         * to 0x00020001 for value 0 and to 0x00050002 for any other value.
         */
        public static final int                 VOL_PEDAL_PREPOST                      = (VOLPEDAL_GROUP | 0x01 | SLOTPARAM_FLAG);
        public static final int                 VOL_PEDAL_LEVEL                                = (VOLPEDAL_GROUP | 0x02);
        /**
         * EQ_FREQ5 through EQ_GAIN6 have knob mappings in GetEQParam for every product, but
         * definitions only in the m_bassxt branch of GetEQParamDef. EQ_PREPOST likewise has a
         * definition only there.
         */
        public static final int                 EQ_ENABLE                                              = (EQ_GROUP | 0x00 | ENABLEPARAM_FLAG);
        public static final int                 EQ_FREQ1                                               = (EQ_GROUP | 0x01);
        public static final int                 EQ_GAIN1                                               = (EQ_GROUP | 0x02);
        public static final int                 EQ_FREQ2                                               = (EQ_GROUP | 0x03);
        public static final int                 EQ_GAIN2                                               = (EQ_GROUP | 0x04);
        public static final int                 EQ_FREQ3                                               = (EQ_GROUP | 0x05);
        public static final int                 EQ_GAIN3                                               = (EQ_GROUP | 0x06);
        public static final int                 EQ_FREQ4                                               = (EQ_GROUP | 0x07);
        public static final int                 EQ_GAIN4                                               = (EQ_GROUP | 0x08);    
        public static final int                 EQ_FREQ5                                               = (EQ_GROUP | 0x09);
        public static final int                 EQ_GAIN5                                               = (EQ_GROUP | 0x0A);
        public static final int                 EQ_FREQ6                                               = (EQ_GROUP | 0x0B);
        public static final int                 EQ_GAIN6                                               = (EQ_GROUP | 0x0C);    
        public static final int                 EQ_PREPOST                                             = (EQ_GROUP | 0x0D | SLOTPARAM_FLAG);
        /**
         * All system-group IDs address knobs on the one model in slot 0x00010000 returned by
         * GetSystemModel, and none of them carries a flag.
         */
        public static final int                 PEDAL_ASSIGN                                   = (SYSTEM_GROUP | 0x00);
        public static final int                 TEMPO                                                     = (SYSTEM_GROUP | 0x01);
        public static final int                 TWEAK                                                          = (SYSTEM_GROUP | 0x02);
        public static final int                 TWEAK_PARAM                                    = (SYSTEM_GROUP | 0x03);
        public static final int                 DI_TO_MODEL                                            = (SYSTEM_GROUP | 0x04);
        public static final int                 DI_DELAY                                               = (SYSTEM_GROUP | 0x05);
        /**
         * FXLOOP_ENABLE has no ENABLEPARAM_FLAG, so it is read as the PID_SYS_FXLOOP_ENABLE knob
         * on the system model, not as any model's enabled state.
         */
        public static final int                 FXLOOP_ENABLE                          = (SYSTEM_GROUP | 0x06);        
        public static final int                 BYPASS_VOL                                             = (SYSTEM_GROUP | 0x07);
        public static final int                 VARIAX_FAMILY                                  = (SYSTEM_GROUP | 0x08);        
        /**
         * The switch in GetSystemParam turns the VARIAX_FAMILY IDs into PID_SYS_ knobs, so their
         * low bits need not match the knobs' low bits. For example, VARIAX_FAMILY is 0x08 here,
         * but its knob is PATCH | 0x16.
         */
        public static final int                 VARIAX_FAMILY_0_MODEL                  = (SYSTEM_GROUP | 0x09);
        public static final int                 VARIAX_FAMILY_0_PARAM1                 = (SYSTEM_GROUP | 0x0A);
        public static final int                 VARIAX_FAMILY_1_MODEL                  = (SYSTEM_GROUP | 0x0B);               
        public static final int                 VARIAX_FAMILY_1_PARAM1                 = (SYSTEM_GROUP | 0x0C);
        public static final int                 VARIAX_FAMILY_1_PARAM2                 = (SYSTEM_GROUP | 0x0D);
        public static final int                 VARIAX_FAMILY_2_MODEL                  = (SYSTEM_GROUP | 0x0E);
        public static final int                 VARIAX_FAMILY_2_PARAM1                 = (SYSTEM_GROUP | 0x0F);
        public static final int                 VARIAX_FAMILY_2_PARAM2                 = (SYSTEM_GROUP | 0x10);
        public static final int                 VARIAX_FAMILY_2_PARAM3                 = (SYSTEM_GROUP | 0x11);
        public static final int                 VARIAX_FAMILY_3_MODEL                  = (SYSTEM_GROUP | 0x12);
        public static final int                 VARIAX_FAMILY_3_PARAM1                 = (SYSTEM_GROUP | 0x13);
        public static final int                 VARIAX_FAMILY_4_MODEL                  = (SYSTEM_GROUP | 0x14);
        public static final int                 VARIAX_FAMILY_4_PARAM1                 = (SYSTEM_GROUP | 0x15);                        
        public static final int                 AMP_SW_MODE                                            = (SYSTEM_GROUP | 0x16);
        public static final int                 DELAY_TWEAK                                            = (SYSTEM_GROUP | 0x17);
        public static final int                 MOD_TWEAK                                              = (SYSTEM_GROUP | 0x18);
                        
        /**
         * GetAllParamIDs returns this array itself, not a copy, so a write into it by any caller
         * changes what every later caller sees. Entries follow the group order of the constants
         * above.
         */
        public static final int[]               ALL_PARAMS =
        {
                // amp model params
                AMP_MODEL, AMP_ENABLE, DRIVE, BASS, MID, TREBLE, PRESENCE, CHANVOL,
                // cab params
                CAB_MODEL, MIC_MODEL,
                // air params
                ROOM_LEVEL,
                // comp params
                COMP_GAIN, COMP_THRESH, COMP_ENABLE, COMP_AMOUNT,
                // gate params
                GATE_THRESH, GATE_DECAY, GATE_ENABLE,
                // stomp params
                STOMP_MODEL, STOMP_PARAM2, STOMP_PARAM3, STOMP_PARAM4, STOMP_PARAM5, STOMP_PARAM6, STOMP_ENABLE,
                // mod params
                MOD_MODEL, MOD_SPEED, MOD_NOTE, MOD_PARAM2, MOD_PARAM3, MOD_PARAM4, MOD_PARAM5, MOD_MIX, MOD_PREPOST, MOD_ENABLE, MOD_XOVER,
                // delay params
                DELAY_MODEL, DELAY_TIME, DELAY_NOTE, DELAY_PARAM2, DELAY_PARAM3, DELAY_PARAM4, DELAY_PARAM5, DELAY_MIX, DELAY_PREPOST, DELAY_ENABLE, DELAY_XOVER,
                // reverb params
                REVERB_MODEL, REVERB_DECAY, REVERB_PREDELAY, REVERB_TONE, REVERB_MIX, REVERB_PREPOST, REVERB_ENABLE,
                // wah params
                WAH_POSITION, WAH_ENABLE, WAH_MODEL, 
                // vol pedal params
                VOL_PEDAL_MIN, VOL_PEDAL_PREPOST , VOL_PEDAL_LEVEL, 
                // eq params
                EQ_ENABLE, EQ_FREQ1, EQ_GAIN1, EQ_FREQ2, EQ_GAIN2, EQ_FREQ3, EQ_GAIN3, EQ_FREQ4, EQ_GAIN4, EQ_FREQ5, EQ_GAIN5, EQ_FREQ6, EQ_GAIN6, EQ_PREPOST,
                // system params
                PEDAL_ASSIGN, TEMPO, TWEAK, TWEAK_PARAM, DI_TO_MODEL, DI_DELAY, FXLOOP_ENABLE, BYPASS_VOL, VARIAX_FAMILY,
                VARIAX_FAMILY_0_MODEL, VARIAX_FAMILY_0_PARAM1, VARIAX_FAMILY_1_MODEL, VARIAX_FAMILY_1_PARAM1, VARIAX_FAMILY_1_PARAM2,
                VARIAX_FAMILY_2_MODEL, VARIAX_FAMILY_2_PARAM1, VARIAX_FAMILY_2_PARAM2, VARIAX_FAMILY_2_PARAM3, VARIAX_FAMILY_3_MODEL, VARIAX_FAMILY_3_PARAM1, 
                VARIAX_FAMILY_4_MODEL, VARIAX_FAMILY_4_PARAM1, AMP_SW_MODE
        };        
        /////
        // knob ID bases
        private static final int KNOB                                 = 0x00100000;
        /**
         * PID is zero, so PID | 0x03 is plain 0x03. KNOB sets bit 20, PID_R1 bit 16 and PATCH bit
         * 21, which keeps IDs from the different ranges apart. These values are passed straight to
         * L6Model.FindParam.
         */
        private static final int PID                                   = 0x00000000;
        private static final int PID_R1                                = 0x00010000;
        private static final int PATCH                                = 0x00200000;

        /////
        // Amp knob IDs
        public static final int                 PID_AMP_DRIVE                               = (KNOB | 0x03);
        /**
         * Amp knob numbers do not follow the order of the amp IDs: drive is KNOB | 0x03, while
         * bass, mid and treble are KNOB | 0x00 to 0x02. This mapping exists only in GetAmpParam.
         */
        public static final int                 PID_AMP_BASS                                    = (KNOB | 0x00);
        public static final int                 PID_AMP_MID                                      = (KNOB | 0x01);
        public static final int                 PID_AMP_TREB                                    = (KNOB | 0x02);
        public static final int                 PID_AMP_PRES                                    = (KNOB | 0x04);
        public static final int                 PID_AMP_CHVOL                               = (KNOB | 0x05);
        
        /////
        // Cab/Air knob IDs
        public static final int                 PID_CAB_MIC                                    = (PID | 0x00);
        /**
         * PID_AIR_ROOM has the same value as PID_AMP_BASS and PID_FX_PARAM1. The same value names
         * a separate knob on each model, because FindParam is called on the air, amp or FX model
         * respectively.
         */
        public static final int                 PID_AIR_ROOM                                    = (KNOB | 0x00);
                
        /////
        // Mod/Delay/Reverb knob IDs
        public static final int                 PID_FX_PARAM1                               = (KNOB | 0x00);
        public static final int                 PID_FX_PARAM2                               = (KNOB | 0x01);
        public static final int                 PID_FX_PARAM3                               = (KNOB | 0x02);
        public static final int                 PID_FX_PARAM4                               = (KNOB | 0x03);
        public static final int                 PID_FX_PARAM5                               = (KNOB | 0x04);
        public static final int                 PID_FX_PARAM6                               = (KNOB | 0x05);
        /**
         * Mix knobs sit in the PID_R1 range. PID_FX_MIX = 0x00010001 serves mod and delay mix, and
         * PID_FX_MIX2 = 0x00010002 serves reverb mix.
         */
        public static final int                 PID_FX_MIX                                              = (PID_R1 | 0x01);
        public static final int                 PID_FX_MIX2                                             = (PID_R1 | 0x02); 
        /**
         * PID_FX_XOVER has the same value as PID_FX_MIX2, so MOD_XOVER and DELAY_XOVER address the
         * knob number that REVERB_MIX uses, but on the mod or delay model.
         */
        public static final int                 PID_FX_XOVER                                    = PID_FX_MIX2;
        public static final int                 PID_FX_NOTE                                             = (PATCH | 0x00); 

        // EQ knobs       
        public static final int                 PID_EQ_FREQ1                                    = (KNOB | 0x00);
        /**
         * EQ knobs interleave frequency and gain. Band n's frequency is KNOB | 2(n-1) and its gain
         * is KNOB | 2(n-1)+1, so band 3 gives 0x00100004 and 0x00100005.
         */
        public static final int                 PID_EQ_GAIN1                   = (KNOB | 0x01);
        public static final int                 PID_EQ_FREQ2                                    = (KNOB | 0x02);
        public static final int                 PID_EQ_GAIN2                   = (KNOB | 0x03);
        public static final int                 PID_EQ_FREQ3                                    = (KNOB | 0x04);
        public static final int                 PID_EQ_GAIN3                   = (KNOB | 0x05);
        public static final int                 PID_EQ_FREQ4                                    = (KNOB | 0x06);
        public static final int                 PID_EQ_GAIN4                   = (KNOB | 0x07);
        public static final int                 PID_EQ_FREQ5                                    = (KNOB | 0x08);
        public static final int                 PID_EQ_GAIN5                   = (KNOB | 0x09);
        public static final int                 PID_EQ_FREQ6                                    = (KNOB | 0x0A);
        public static final int                 PID_EQ_GAIN6                   = (KNOB | 0x0B);
               
        /////
        // Comp knob IDs        
        public static final int                 PID_COMP_THRESH                                 = (KNOB | 0x00);
        public static final int                 PID_COMP_GAIN                                   = (KNOB | 0x01);
        public static final int                 PID_COMP_AMOUNT                                 = PID_COMP_THRESH;                

        /////
        // Gate knob IDs
        public static final int                 PID_GATE_THRESH                                 = (PID | 0x00);
        /**
         * Gate decay is PID | 0x03 = 0x03, the same number as PID_VOLPEDAL_LEVEL, but it is looked
         * up on the gate model.
         */
        public static final int                 PID_GATE_DECAY                                  = (PID | 0x03);

        /////
        // Volume Pedal knob IDs
        public static final int                 PID_VOLPEDAL_LEVEL              = (PID | 0x03); 
        /**
         * The pedal's level lies in the PID range (0x03), while its minimum lies in the KNOB range
         * (0x00100004).
         */
        public static final int                 PID_VOLPEDAL_MIN                                = (KNOB | 0x04);

        /////
        // Wah knob IDs
        public static final int                 PID_WAH_POS                                = (PID | 0x01);
                
        /////
        // Sys knob IDs
        public static final int                 PID_SYS_TEMPO                                  = (PATCH | 0x01);
        /**
         * System knobs sit in the PATCH range. For example, PID_SYS_TWEAKPARAM = 0x00200000 | 0x04
         * = 0x00200004, which TWEAK_PARAM reaches through GetSystemParam.
         */
        public static final int                 PID_SYS_TWEAKPARAM                            = (PATCH | 0x04);
        public static final int                 PID_SYS_PEDAL_ASSIGN                   = (PATCH | 0x06);
        public static final int                 PID_SYS_FXLOOP_ENABLE                  = (PATCH | 0x07);      
        public static final int                 PID_SYS_VARIAX_FAMILY_0_MODEL  = (PATCH | 0x09);
        public static final int                 PID_SYS_VARIAX_FAMILY_0_PARAM1 = (PATCH | 0x0A);
        public static final int                 PID_SYS_VARIAX_FAMILY_1_MODEL  = (PATCH | 0x0B);
        public static final int                 PID_SYS_VARIAX_FAMILY_1_PARAM1 = (PATCH | 0x0C);
        public static final int                 PID_SYS_VARIAX_FAMILY_1_PARAM2 = (PATCH | 0x0D);
        public static final int                 PID_SYS_VARIAX_FAMILY_2_MODEL  = (PATCH | 0x0E);
        public static final int                 PID_SYS_VARIAX_FAMILY_2_PARAM1 = (PATCH | 0x0F);
        public static final int                 PID_SYS_VARIAX_FAMILY_2_PARAM2 = (PATCH | 0x10);
        public static final int                 PID_SYS_VARIAX_FAMILY_2_PARAM3 = (PATCH | 0x11);
        public static final int                 PID_SYS_VARIAX_FAMILY_3_MODEL  = (PATCH | 0x12);
        public static final int                 PID_SYS_VARIAX_FAMILY_3_PARAM1 = (PATCH | 0x13);
        public static final int                 PID_SYS_VARIAX_FAMILY_4_MODEL  = (PATCH | 0x14);
        public static final int                 PID_SYS_VARIAX_FAMILY_4_PARAM1 = (PATCH | 0x15);                        
        public static final int                 PID_SYS_VARIAX_FAMILY                  = (PATCH | 0x16);
        public static final int                 PID_SYS_BYPASS_VOL                             = (PATCH | 0x17); 
        public static final int                 PID_SYS_AMP_SW_MODE                    = (PATCH | 0x18);
        public static final int                 PID_SYS_DI_MODEL                               = (PATCH | 0x19);
        public static final int                 PID_SYS_DI_DELAY                               = (PATCH | 0x1A);
        public static final int                 PID_SYS_DI_XOVER                               = (PATCH | 0x1B);                
                
        /////
        // FX model ID -> ParamDef layout map
        L6IntHashMap          m_fx_param_def_map         = new L6IntHashMap(64, 8);
                                                                    
        /////
        // scratch assets        
        private L6ValueUnionRef m_temp_valref = new L6ValueUnionRef();        
        /**
         * Fallback refs that GetParam uses when a caller passes null. They are also the buffers
         * that SetParam, the int GetParam and GetParamDefinition pass down. Any of these calls
         * overwrites what the previous one stored.
         */
        private L6ObjectRef     m_temp_defref = new L6ObjectRef();

        /////
        // model selection param definitions
        private L6ParamDefinition m_amp_model_def                              = null;
        /**
         * Model-selection definitions built in the constructor from the subclass's model lists.
         * GetAmpParamDef, GetCabParamDef, GetFXParamDef and GetWahPedalParamDef return them for
         * the matching *_MODEL IDs.
         */
        private L6ParamDefinition m_cab_model_def                                 = null;
        private L6ParamDefinition m_stomp_model_def                            = null;
        private L6ParamDefinition m_mod_model_def                               = null;
        private L6ParamDefinition m_delay_model_def                              = null;
        private L6ParamDefinition m_reverb_model_def                            = null;
        private L6ParamDefinition m_wah_model_def                               = null;

        /**
         * Reads the product into family flags, builds one model-selection definition per category,
         * then fills the FX layout map. The abstract list getters are called from here, before any
         * subclass constructor body or field initializer has run, so their implementations cannot
         * rely on subclass instance fields.
         */
        public L6SharcToneParamMap(int product)
        {
                super(true);

                // init param defs
                L6AX3ParamDefs.Init();
                
                // save the product
                m_product = product;
               
                // Which family?
                if (L6ProductConstants.IsPODxt(m_product))
                { m_xt = true; }
                else if (L6ProductConstants.IsBassPODxt(m_product))
                { m_bassxt = true; }
                else if (L6ProductConstants.IsSharcTone(m_product))
                {
                        // Only this branch clears the two create flags. It also makes
                        // GetModelForGroup look up stomp and EQ models without creating them,
                        // since that method passes !m_flex3hd147 as create.
                        m_flex3hd147        = true;
                        m_stomp_model_created           = false;        // delayed creation of stomp model        
                        m_eq_model_created              = false;        // delayed creation of eq model
                }

                // create all the model-level param defs
                L6AssociationFormat     amp_format      = CreateModelFormat(GetAmpModelList());
                // Each model-selection definition wraps an association format that pairs the
                // subclass's model IDs with their asset names. These are the same ID values that
                // SetParam stores with SetID for a MODELPARAM_FLAG ID.
                m_amp_model_def                                    = new L6ParamDefinition("Amp Model", "Amp", "Selects the amp model", 0, 0, amp_format);
          
                L6AssociationFormat     cab_format      = CreateModelFormat(GetCabModelList());
                m_cab_model_def                                    = new L6ParamDefinition("Cabinet Model", "Cab", "Selects the cabinet model", 0, 0, cab_format);

                // The stomp definition is built for every product, including those for which
                // GetModelForGroup does not create a stomp model on demand.
                L6AssociationFormat     stomp_format = CreateModelFormat(GetStompModelList());
                m_stomp_model_def                               = new L6ParamDefinition("Stomp Model", "Stomp", "Selects the stomp model", 0, 0, stomp_format);
                
                L6AssociationFormat     mod_format      = CreateModelFormat(GetModModelList());
                m_mod_model_def                                = new L6ParamDefinition("Mod Model", "Mod", "Selects the modulation model", 0, 0, mod_format);

                L6AssociationFormat     delay_format = CreateModelFormat(GetDelayModelList());
                // The bass family gets a differently labelled delay definition. Either way, its
                // format comes from the same GetDelayModelList.
                if (m_bassxt)
                { m_delay_model_def                                = new L6ParamDefinition("Delay/Verb Model", "Dly/Verb", "Selects the delay/reverb model", 0, 0, delay_format); }
                else
                { m_delay_model_def                                = new L6ParamDefinition("Delay Model", "Delay", "Selects the delay model", 0, 0, delay_format); }

                L6AssociationFormat     reverb_format = CreateModelFormat(GetReverbModelList());
                m_reverb_model_def                             = new L6ParamDefinition("Reverb Model", "Reverb", "Selects the reverb model", 0, 0, reverb_format);

                L6AssociationFormat     wah_format      = CreateModelFormat(GetWahModelList());
                m_wah_model_def                                    = new L6ParamDefinition("Wah Model", "Wah", "Selects the wah model", 0, 0, wah_format);

                // now create the FX param layouts using the models and definitions we've built up                
                SetupStompLayouts();
                // Layout setup comes after the model definitions and only fills
                // m_fx_param_def_map. The four Setup methods are protected, so a subclass can
                // override them to change which layouts exist.
                SetupModLayouts();
                SetupDelayLayouts();
                SetupReverbLayouts();
        }

        /**
         * Calls the class-level L6AX3ParamDefs.Destroy, the counterpart of the Init call in the
         * constructor. No instance field is cleared here.
         */
        public void Destroy()
        {
                // destroy the param defs
                L6AX3ParamDefs.Destroy();
        }
        
        /**
         * Registers a definition layout for each stomp model ID. A layout passed as an array is
         * stored as that array, so submap1 is one instance shared by five model IDs. A layout
         * passed as separate arguments is rebuilt by the six-argument AddFXLayout with trailing
         * nulls dropped.
         */
        protected void SetupStompLayouts()
        {
                L6ParamDefinition                                       def1 = null;
                L6ParamDefinition                                       def2 = null;
                // submap1 has length 4. STOMP_PARAM2 to STOMP_PARAM4 (indices 1 to 3) get DRIVE,
                // GAIN and TONE. STOMP_PARAM5 and STOMP_PARAM6 (indices 4 and 5) fall outside the
                // array and get null.
                L6ParamDefinition[] submap1                             = { null, L6AX3ParamDefs.FXParams.DRIVE, L6AX3ParamDefs.FXParams.GAIN, L6AX3ParamDefs.FXParams.TONE };
                AddFXLayout(33882112, submap1);
                AddFXLayout(33882114, submap1);
                AddFXLayout(33882115, submap1);
                AddFXLayout(33882117, submap1);
                AddFXLayout(33882116, submap1);
                
                // submap2 covers indices 1 and 2 only, so for these models STOMP_PARAM4 and the
                // later IDs get a null definition.
                L6ParamDefinition[] submap2                     = { null, L6AX3ParamDefs.FXParams.SUSTAIN, L6AX3ParamDefs.FXParams.LEVEL };
                AddFXLayout(33554434, submap2);
                AddFXLayout(33554436, submap2);
                // The four-argument overload passes def4 to def6 as null, so this stores the
                // three-entry array {null, SENS, LEVEL}.
                AddFXLayout(33554437, null, L6AX3ParamDefs.FXParams.SENS, L6AX3ParamDefs.FXParams.LEVEL);
                AddFXLayout(33554439, null, L6AX3ParamDefs.FXParams.RAMP, L6AX3ParamDefs.FXParams.DEPTH);
                AddFXLayout(34209792, null, L6AX3ParamDefs.FXParams.SENS, L6AX3ParamDefs.FXParams.Q);
                AddFXLayout(33882118, null, L6AX3ParamDefs.FXParams.DRIVE, L6AX3ParamDefs.FXParams.CONTOUR, L6AX3ParamDefs.FXParams.GAIN, L6AX3ParamDefs.FXParams.MID, L6AX3ParamDefs.FXParams.MIDFREQ);
                AddFXLayout(33882113, null, L6AX3ParamDefs.FXParams.DRIVE, L6AX3ParamDefs.FXParams.TREBLE, L6AX3ParamDefs.FXParams.GAIN, L6AX3ParamDefs.FXParams.BASS);
                AddFXLayout(33554438, null, L6AX3ParamDefs.FXParams.AMOUNT, L6AX3ParamDefs.FXParams.LEVEL);
                AddFXLayout(33882119, null, L6AX3ParamDefs.FXParams.GAIN, L6AX3ParamDefs.FXParams.BASS, L6AX3ParamDefs.FXParams.TREBLE, L6AX3ParamDefs.FXParams.MID, L6AX3ParamDefs.FXParams.MIDFREQ);
                AddFXLayout(33554435, null, L6AX3ParamDefs.FXParams.LEVEL, L6AX3ParamDefs.FXParams.SUSTAIN);
                // Leading nulls are kept. The stored array is {null, null, SENS, Q}, so
                // STOMP_PARAM2 has no definition, while STOMP_PARAM3 and STOMP_PARAM4 get SENS and
                // Q.
                AddFXLayout(34209802, null, null, L6AX3ParamDefs.FXParams.SENS, L6AX3ParamDefs.FXParams.Q);
                AddFXLayout(34209803, null, L6AX3ParamDefs.FXParams.DECAY, L6AX3ParamDefs.FXParams.SENS, L6AX3ParamDefs.FXParams.Q);
                // Interior nulls are kept too. The stored array is {null, SYNWAVE, null, null,
                // MIX}, five entries long, so STOMP_PARAM5 (index 4) gets MIX.
                AddFXLayout(34209804, null, L6AX3ParamDefs.FXParams.SYNWAVE, null, null, L6AX3ParamDefs.FXParams.MIX);
                AddFXLayout(34209800, null, L6AX3ParamDefs.FXParams.S1OG, L6AX3ParamDefs.FXParams.S2OG, null, L6AX3ParamDefs.FXParams.MIX);                        
                
                // submap8 has five entries, so it covers STOMP_PARAM2 to STOMP_PARAM5, and the
                // same instance is stored for five of the IDs below.
                L6ParamDefinition[] submap8                     = { null, L6AX3ParamDefs.FXParams.SYNWAVE, L6AX3ParamDefs.FXParams.FILTER, L6AX3ParamDefs.FXParams.DECAY, L6AX3ParamDefs.FXParams.MIX };
                AddFXLayout(34209797, submap8);
                AddFXLayout(34209798, submap8);
                AddFXLayout(34209799, null, L6AX3ParamDefs.FXParams.SYNWAVE, null, null, L6AX3ParamDefs.FXParams.MIX);
                AddFXLayout(34209795, submap8);
                AddFXLayout(34209796, submap8);                   
                AddFXLayout(34209801, null, L6AX3ParamDefs.FXParams.H1M335, L6AX3ParamDefs.FXParams.H1457, L6AX3ParamDefs.FXParams.WAVE, L6AX3ParamDefs.FXParams.MIX);
                AddFXLayout(34209793, submap8);
                AddFXLayout(34209794, null, L6AX3ParamDefs.FXParams.SYNWAVE, L6AX3ParamDefs.FXParams.FILTER, L6AX3ParamDefs.FXParams.ATTACK, L6AX3ParamDefs.FXParams.MIX);
                AddFXLayout(33882120, null, L6AX3ParamDefs.FXParams.BASS, L6AX3ParamDefs.FXParams.TREBLE, L6AX3ParamDefs.FXParams.DRIVE, L6AX3ParamDefs.FXParams.GAIN);
                AddFXLayout(33882121, null, L6AX3ParamDefs.FXParams.DRIVE, L6AX3ParamDefs.FXParams.TONE, null, L6AX3ParamDefs.FXParams.BLEND);
                AddFXLayout(34209805, null, L6AX3ParamDefs.FXParams.S1OG, L6AX3ParamDefs.FXParams.S2OG, null, L6AX3ParamDefs.FXParams.MIX);
                AddFXLayout(34209806, null, L6AX3ParamDefs.FXParams.POSI, L6AX3ParamDefs.FXParams.HEEL, L6AX3ParamDefs.FXParams.TOE, L6AX3ParamDefs.FXParams.MIX);
        }
        
        /**
         * Registers mod layouts. MOD_SPEED, MOD_NOTE, MOD_MIX and MOD_XOVER take fixed definitions
         * in GetFXParamDef, so only MOD_PARAM2 to MOD_PARAM5 (indices 1 to 4) are read from these
         * arrays.
         */
        protected void SetupModLayouts()
        {
                L6ParamDefinition                                       def1 = null;
                L6ParamDefinition                                       def2 = null;
                L6ParamDefinition[] submap10            = { null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.BASS, L6AX3ParamDefs.FXParams.TREBLE };
                L6ParamDefinition[] submap17            = { null, L6AX3ParamDefs.FXParams.DEPTH };
                // submap18 is {null, null, TONE}, so MOD_PARAM2 gets no definition and MOD_PARAM3
                // gets TONE.
                L6ParamDefinition[] submap18            = { null, null, L6AX3ParamDefs.FXParams.TONE };
                L6ParamDefinition[] submap12            = { null,  L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.PREDLY, L6AX3ParamDefs.FXParams.FEEDBACK };
                L6ParamDefinition[] submap19            = { null, L6AX3ParamDefs.FXParams.WAVE };               
                
                AddFXLayout(33751044, submap10);
                AddFXLayout(33751045, submap10);
                AddFXLayout(33751046, submap17);                                                                               
                AddFXLayout(33751047, null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.MANUAL);
                // Trailing nulls are dropped. This call becomes {null, FEEDBACK}, length 2, so
                // MOD_PARAM3 and later IDs read past the end and get null.
                AddFXLayout(33751048, null, L6AX3ParamDefs.FXParams.FEEDBACK, null, null);
                AddFXLayout(33751049, submap17);
                AddFXLayout(33751050, submap19);
                AddFXLayout(33751051, submap19);
                AddFXLayout(33751052, submap18);
                AddFXLayout(33751053, submap18);
                AddFXLayout(33751054, submap19);
                AddFXLayout(33751061, submap10);
                AddFXLayout(33751058, submap12);
                AddFXLayout(33751070, submap12);
                AddFXLayout(33751060, submap10);
                AddFXLayout(33751071, submap12);
                AddFXLayout(33751059, submap12);
                AddFXLayout(33751057, submap10);
                AddFXLayout(33751066, null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.Q);
                AddFXLayout(33751067, null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.Q, L6AX3ParamDefs.FXParams.FREQ);
                AddFXLayout(33751063, null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.DEPTH);
                AddFXLayout(33751064, null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.Q);
                AddFXLayout(33751065, null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.FLUTTER, L6AX3ParamDefs.FXParams.DIST);
                AddFXLayout(33751068, null, L6AX3ParamDefs.FXParams.DEPTH, L6AX3ParamDefs.FXParams.Q);                    
        }
        
        /**
         * Registers delay layouts. DELAY_TIME, DELAY_NOTE, DELAY_MIX and DELAY_XOVER have fixed
         * definitions, so only DELAY_PARAM2 to DELAY_PARAM5 read these arrays, at indices 1 to 4.
         */
        protected void SetupDelayLayouts()
        {
                L6ParamDefinition                                       def1 = null;
                L6ParamDefinition                                       def2 = null;
                // submap15 and submap14 differ only in their index-2 entry: MODSPEED versus SPEED.
                L6ParamDefinition[] submap15            = { null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.MODSPEED,  L6AX3ParamDefs.FXParams.DEPTH };
                L6ParamDefinition[] submap14            = { null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.SPEED,  L6AX3ParamDefs.FXParams.DEPTH };                   
                L6ParamDefinition[] submap9             = { null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.BASS, L6AX3ParamDefs.FXParams.TREBLE };
                L6ParamDefinition[] submap11    = { null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.HEADS, L6AX3ParamDefs.FXParams.FLUTTER };

                AddFXLayout(33685506, submap9);
                AddFXLayout(33685507, submap15);
                AddFXLayout(33685508, null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.FLUTTER, L6AX3ParamDefs.FXParams.DRIVE);
                AddFXLayout(33685509, submap11);
                AddFXLayout(33685510, submap14);
                AddFXLayout(33685511, submap9);
                AddFXLayout(33685512, null, L6AX3ParamDefs.FXParams.OFFSET, L6AX3ParamDefs.FXParams.FDBK_L, L6AX3ParamDefs.FXParams.FDBK_R);
                AddFXLayout(33685513, null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.OFFSET, L6AX3ParamDefs.FXParams.SPREAD);
                // A single definition after the leading null gives {null, FEEDBACK}, so for this
                // model only DELAY_PARAM2 has a layout definition.
                AddFXLayout(33685514, null, L6AX3ParamDefs.FXParams.FEEDBACK);
                AddFXLayout(33685516, submap11);
                AddFXLayout(33685515, submap9);
                AddFXLayout(33685517, null, L6AX3ParamDefs.FXParams.FEEDBACK, L6AX3ParamDefs.FXParams.TONE, L6AX3ParamDefs.FXParams.BITS);
                AddFXLayout(33685518, submap15);
                AddFXLayout(33685519, submap14);
        }
        
        /**
         * Registers reverb layouts. Unlike the other groups, the reverb group reads index 0,
         * through REVERB_PREDELAY.
         */
        protected void SetupReverbLayouts()
        {
                L6ParamDefinition                                       def1 = null;
                L6ParamDefinition                                       def2 = null;
                // submap13 starts with null, so for its three models REVERB_PREDELAY has no
                // definition, REVERB_DECAY gets DWELL and REVERB_TONE gets TONE.
                L6ParamDefinition[] submap13                    = { null, L6AX3ParamDefs.FXParams.DWELL, L6AX3ParamDefs.FXParams.TONE };        
                // submap7 fills index 0, so for its models REVERB_PREDELAY gets PREDLY,
                // REVERB_DECAY gets DECAY and REVERB_TONE gets TONE. The same array instance is
                // stored for twelve model IDs.
                L6ParamDefinition[] submap7                             = { L6AX3ParamDefs.FXParams.PREDLY, L6AX3ParamDefs.FXParams.DECAY, L6AX3ParamDefs.FXParams.TONE };

                AddFXLayout(33816578, submap13);
                AddFXLayout(33816579, submap13);
                AddFXLayout(33816580, submap13);
                AddFXLayout(33816581, submap7);
                AddFXLayout(33816582, submap7);
                AddFXLayout(33816583, submap7);
                AddFXLayout(33816584, submap7);
                AddFXLayout(33816585, submap7);
                AddFXLayout(33816586, submap7);
                AddFXLayout(33816587, submap7);
                AddFXLayout(33816588, submap7);
                AddFXLayout(33816589, submap7);
                AddFXLayout(33816590, submap7);
                AddFXLayout(33816591, submap7);
                AddFXLayout(33816592, submap7);                                          
        }

        /**
         * Model ID lists per category, supplied by the subclass and read by the constructor
         * through CreateModelFormat. A null return would throw a NullPointerException there when
         * its length is read.
         */
        abstract public int[]   GetAmpModelList();
        abstract public int[]   GetCabModelList();
        abstract public int[]           GetStompModelList();
        abstract public int[]           GetModModelList();
        abstract public int[]           GetDelayModelList();
        abstract public int[]   GetReverbModelList();
        /**
         * The wah list has one entry, 33947648, which equals 0x02060000, the default ID that
         * GetWahPedalModel gives a wah model it creates. A new array is built on each call.
         */
        public int[]  GetWahModelList()
        {
                return new int[] { 33947648 };
        }

        /**
         * Returns the shared ALL_PARAMS array itself.
         */
        public int[] GetAllParamIDs()
        {
                return ALL_PARAMS;
        }
        
        /**
         * Reads the value for id into value_ref and its definition into def_ref, returning false
         * when no model or param is found. Model IDs are written with SetInt, pre/post and enable
         * states with SetBoolean, and knob values as raw bits with SetBits. GetModelForGroup sets
         * the definition before the value is read, so def_ref can hold a definition even when the
         * call then returns false.
         */
        public boolean GetParam(L6Patch patch, int id, L6ValueUnionRef value_ref, L6ObjectRef def_ref)
        {
                int group = id & 0x00FF0000;
                // Only the top byte is compared with the flags. The group is decoded again inside
                // GetModelForGroup and GetModelParamForGroup.
                int flags = id & 0xFF000000;
                
                // ensure our scratch refs are valid, so we don't have to null check everywhere downstream
                if (def_ref == null)
                { def_ref = m_temp_defref; }
                if (value_ref == null)
                { value_ref = m_temp_valref; }
                
                // need to map the item to a model
                L6Model model = GetModelForGroup(patch, id, def_ref);
                if (model == null)
                { return false; }
                                
                // Now based on flags, determine how we get the data
                if (flags == MODELPARAM_FLAG)
                {
                        // model param is the model ID
                        value_ref.SetInt(model.GetID());
                        return true;
                }
                else if (flags == SLOTPARAM_FLAG)
                {
                        // slot param is determined by model's slot
                        int slot = model.GetSlot();
                        boolean pre_post;
                        // Each case compares the slot with the value SetParam writes for a
                        // non-zero value, so writing 1 and reading back gives true. A model in any
                        // other slot reads as false.
                        switch (id)
                        {
                                case MOD_PREPOST:
                                        pre_post            = (slot == 0x50003);
                                        break;
                                case DELAY_PREPOST:
                                        pre_post        = (slot == 0x50004);
                                        break;
                                case REVERB_PREPOST:
                                        pre_post                = (slot == 0x50005);
                                        break;
                                case EQ_PREPOST:
                                        // Outside m_bassxt the EQ is a fixed model at slot
                                        // 0x30004, so an EQ found by GetEQModel there reads as
                                        // true.
                                        pre_post                = (m_bassxt) ? (slot == 0x50006) : (slot == 0x30004);
                                        break;
                                case VOL_PEDAL_PREPOST:
                                        pre_post        = (slot == 0x50002);
                                        break;
                                default:
                                        // A slot-flagged ID not listed here fails without writing
                                        // to value_ref.
                                        return false;  // unknown ID..
                        }
                        value_ref.SetBoolean(pre_post);
                        return true;
                }
                else if (flags == ENABLEPARAM_FLAG)
                {
                        // enable param is the model's enabled state
                        value_ref.SetBoolean(model.IsEnabled());
                        return true;
                }
                else
                {
                        // For here on out, we need an actual model param to get values
                        L6ModelParam param = GetModelParamForGroup(model, id);
                        // Null when the ID has no knob mapping in its group's switch, or when
                        // FindParam returns null. In that case value_ref is left untouched.
                        if (param == null)
                        { return false; }
                                
                        // Now get the actual value as an int
                        value_ref.SetBits(param.GetValue());
                        return true;
                }        
        }

        /**
         * Writes value into the patch for id, creating models and params where the group allows.
         * How value is read depends on the flag: a model ID; a pre/post choice, where 0 means the
         * first slot and anything else the second; an enable state, where non-zero means enabled;
         * or raw knob bits.
         */
        public boolean SetParam(L6Patch patch, int id, int value)
        {
                int group = id & 0x00FF0000;
                int flags = id & 0xFF000000;
                
                // need to map the item to a model
                L6Model model = GetModelForGroup(patch, id, m_temp_defref);
                // This call also fills m_temp_defref with the definition that the knob branch
                // below reads back.
                if (model == null)
                { return false; }
                
                // Now based on flags, determine how we get the data
                if (flags == MODELPARAM_FLAG)
                {
                        // model param is the model ID
                        model.SetID(value);
                        // Only the ID changes; this method does nothing to the model's params or
                        // slot.
                        return true;
                }
                else if (flags == SLOTPARAM_FLAG)
                {
                        // slot param is determined by model's slot
                        switch (id)
                        {
                                case MOD_PREPOST:
                                        // Worked example: SetParam(patch, MOD_PREPOST, 1) sets
                                        // slot 0x00050003. GetParam then compares the slot with
                                        // 0x50003 and reports true. Any non-zero value behaves
                                        // like 1.
                                        model.SetSlot((value == 0) ? 0x00020004 : 0x00050003);
                                        break;
                                case DELAY_PREPOST:
                                        model.SetSlot((value == 0) ? 0x00020005 : 0x00050004);
                                        break;
                                case REVERB_PREPOST:
                                        model.SetSlot((value == 0) ? 0x00020006 : 0x00050005);
                                        break;
                                case EQ_PREPOST:
                                        // For m_bassxt, the EQ moves between its two slots like
                                        // the FX models do. For other products the EQ slot is set
                                        // to 0x00030004 whatever the value.
                                        if (m_bassxt)
                                        { model.SetSlot((value == 0) ? 0x00020007 : 0x00050006); } 
                                        else
                                        { model.SetSlot(0x00030004); } 
                                        break;
                                case VOL_PEDAL_PREPOST:
                                        model.SetSlot((value == 0) ? 0x00020001 : 0x00050002);
                                        break;                   
                                default:
                                        // The model was found, and possibly created, before this
                                        // point, so an unlisted slot ID can still leave a new
                                        // model in the patch.
                                        return false; // unknown ID...
                        }
                        return true;                                    
                }
                else if (flags == ENABLEPARAM_FLAG)
                {
                        // enable param represents the model
                        model.SetEnabled(value != 0);
                        return true;    
                }
                else
                {
                        // For here on out, we need an actual model param to set values
                        L6ModelParam param = GetModelParamForGroup(model, id);
                        // The definition comes from the shared scratch ref that GetModelForGroup
                        // filled for this id above. It must be read before any other call reuses
                        // m_temp_defref.
                        L6ParamDefinition def = (L6ParamDefinition) m_temp_defref.Get();
                        if (param == null)
                        { return false; }

                        // Set value as either float (1) or int (0), depending on def
                        // if null, then we don't know the value type, easier
                        // to set it as an int                                                           
                        param.SetValueBits(value);
                        // The value type follows the definition. IsFloat gives type 1, so the bits
                        // should be Float.floatToIntBits output, for example 0x3F800000 for 1.0f.
                        // An int definition, or no definition, gives type 0.
                        if (def == null)
                        { param.SetValueType(0); }
                        else if (def.IsFloat())
                        { param.SetValueType(1); }
                        else
                        { param.SetValueType(0); }
                        return true;
                }
        }

        /**
         * Returns the value's raw bits, or 0 on failure, so here a failed read cannot be told
         * apart from a stored 0. This overload reuses m_temp_valref and m_temp_defref.
         */
        public int GetParam(L6Patch patch, int id)
        {
                if (GetParam(patch, id, m_temp_valref, m_temp_defref) == true)
                { return m_temp_valref.GetBits(); }
                else
                { return 0; }
        }
        
        /**
         * Returns the definition only when the full read succeeds. When the model exists but the
         * param cannot be found, null is returned even though a definition was looked up.
         */
        public L6ParamDefinition GetParamDefinition(L6Patch patch, int id)
        {
                if (GetParam(patch, id, m_temp_valref, m_temp_defref) == true)
                { return (L6ParamDefinition) m_temp_defref.Get(); }
                else
                { return null; }      
        }

        /**
         * Resolves the group's model, creating it where that group's getter is told to. If def_ref
         * is given, it also stores the ID's definition for that model. Both results depend on the
         * model found: FX definitions are picked by the model's ID, and the cab mic definition by
         * the current cab. An unknown group returns null and leaves def_ref unchanged.
         */
        private L6Model GetModelForGroup(L6Patch patch, int id, L6ObjectRef def_ref)
        {
                int group = id & 0x00FF0000;
                L6Model model = null;
                switch (group)
                {
                        case AMP_GROUP:
                                model = GetAmpModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetAmpParamDef(model, id)); }
                                break;
                        case CAB_GROUP:
                                model = GetCabModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetCabParamDef(patch, model, id)); }
                                break;
                        case STOMP_GROUP:
                                // For m_flex3hd147 products, an existing stomp model is only
                                // looked up, never created. With no model in slot 0x00020003,
                                // GetParam and SetParam return false for every stomp ID.
                                model = GetStompModel(patch, !m_flex3hd147);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetFXParamDef(model, id)); }
                                break;                          
                        case MOD_GROUP:
                                model = GetModModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetFXParamDef(model, id)); }
                                break;
                        case DELAY_GROUP:
                                model = GetDelayModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetFXParamDef(model, id)); }
                                break;
                        case COMP_GROUP:
                                model = GetCompModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetCompParamDef(model, id)); }
                                break;
                        case GATE_GROUP:
                                model = GetGateModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetGateParamDef(model, id)); }
                                break;
                        case REVERB_GROUP:
                                model = GetReverbModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetFXParamDef(model, id)); }
                                break;
                        case EQ_GROUP:
                                // The same rule applies to EQ: for m_flex3hd147 products no EQ
                                // model is created here.
                                model = GetEQModel(patch, !m_flex3hd147);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetEQParamDef(model, id)); }
                                break;
                        case VOLPEDAL_GROUP:
                                model = GetVolPedalModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetVolPedalParamDef(model, id)); }
                                break;
                        case WAH_GROUP:
                                model = GetWahPedalModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetWahPedalParamDef(model, id)); }
                                break;
                        case SYSTEM_GROUP:
                                model = GetSystemModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetSystemParamDef(model, id)); }
                                break;
                        case AIR_GROUP:
                                model = GetAIRModel(patch, true);
                                if (def_ref != null && model != null)
                                { def_ref.Set(GetAIRParamDef(model, id)); }
                                break;
                }
                return model;
        }
        
        /**
         * Finds the knob param inside a model that has already been resolved. Groups differ only
         * in which mapping switch is used and in the create flag passed to FindParam.
         */
        private L6ModelParam GetModelParamForGroup(L6Model model, int id)
        {
                int group = id & 0x00FF0000;
                switch (group)
                {
                        case AMP_GROUP:
                                return GetAmpParam(model, id, true);
                        case CAB_GROUP:
                                return GetCabParam(model, id, true);
                        case STOMP_GROUP:
                                // Stomp and EQ pass the instance flags as create, and those flags
                                // are false for m_flex3hd147 products. Every other group passes
                                // true.
                                return GetFXParam(model, id, m_stomp_model_created);                    
                        case MOD_GROUP:
                                return GetFXParam(model, id, true);
                        case DELAY_GROUP:
                                return GetFXParam(model, id, true);
                        case COMP_GROUP:
                                return GetCompParam(model, id, true);
                        case GATE_GROUP:
                                return GetGateParam(model, id, true);
                        case REVERB_GROUP:
                                return GetFXParam(model, id, true);
                        case EQ_GROUP:
                                return GetEQParam(model, id, m_eq_model_created);
                        case VOLPEDAL_GROUP:
                                return GetVolPedalParam(model, id, true);
                        case WAH_GROUP:
                                return GetWahPedalParam(model, id, true);
                        case SYSTEM_GROUP:
                                return GetSystemParam(model, id, true);
                        case AIR_GROUP:
                                return GetAIRParam(model, id, true);
                }
                return null;                          
        }

        /**
         * The amp is the single model at slot 0x00030000. One created here gets the default ID -1
         * and starts enabled. Unlike the other group getters, this one is protected rather than
         * private.
         */
        protected static L6Model GetAmpModel(L6Patch patch, boolean create)
        {
                return GetSingleSlotModel(patch, 0x00030000, create, -1, true, 0);
        }

        /**
         * Maps an amp ID to its knob and asks the model for it. AMP_MODEL and AMP_ENABLE would
         * reach the default case and get null, but GetParam and SetParam handle those two through
         * their flags first.
         */
        private static L6ModelParam GetAmpParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case DRIVE:
                                param_id = PID_AMP_DRIVE;
                                break;
                        case BASS:
                                param_id  = PID_AMP_BASS;
                               break;
                        case MID:
                                param_id = PID_AMP_MID;
                                break;
                        case TREBLE:
                                param_id = PID_AMP_TREB;
                                break;
                        case PRESENCE:
                                param_id = PID_AMP_PRES;
                                break;
                        case CHANVOL:
                                param_id = PID_AMP_CHVOL;
                                break;
                        default:
                                return null;
                }
                return model.FindParam(param_id, create);
        }
        
        /**
         * The parameter receives the full ID, not a knob ID, despite its name. Only MID, TREBLE
         * and PRESENCE depend on the product.
         */
        private L6ParamDefinition GetAmpParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case DRIVE:
                                return L6AX3ParamDefs.AMP_DRIVE;
                        case BASS:
                                return L6AX3ParamDefs.AMP_BASS;
                        case MID:
                                return (m_bassxt) ? L6AX3ParamDefs.AMP_LO_MID : L6AX3ParamDefs.AMP_MID;
                        case TREBLE:
                                return (m_bassxt) ? L6AX3ParamDefs.AMP_HI_MID : L6AX3ParamDefs.AMP_TREBLE;
                        case PRESENCE:
                                return (m_bassxt) ? L6AX3ParamDefs.AMP_TREBLE : L6AX3ParamDefs.AMP_PRESENCE;
                        case CHANVOL:
                                return L6AX3ParamDefs.AMP_CHANVOL;
                        case AMP_MODEL:
                                return m_amp_model_def;
                        case AMP_ENABLE:
                                return L6AX3ParamDefs.AMP_ENABLE;                               
                        
                }
                return null;
        }

        /**
         * The cab lives alone in slot 0x00030001. One created here gets ID -1 and starts enabled.
         */
        private static L6Model GetCabModel(L6Patch patch, boolean create)
        {
                return GetSingleSlotModel(patch, 0x00030001, create, -1, true, 0);
        }

        /**
         * MIC_MODEL is the only cab knob. It maps to PID_CAB_MIC, which is 0.
         */
        private static L6ModelParam GetCabParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case MIC_MODEL:
                                param_id = PID_CAB_MIC;
                               break;
                        default:
                                return null;
                }
                
                return model.FindParam(param_id, create);       
        }
        
        /**
         * Returns the mic definition for the product family; for m_xt it depends on the cab model
         * currently in the patch.
         */
        private L6ParamDefinition GetCabParamDef(L6Patch patch, L6Model model,int param_id)
        {
                switch (param_id)
                {
                        case MIC_MODEL:
                                // For m_xt the current cab is checked through IsBassCab, so
                                // changing the cab model can change which mic definition the same
                                // MIC_MODEL ID gets.
                                if (m_xt)
                                { return (IsBassCab(patch)) ? L6AX3ParamDefs.MIC_MODEL_BASSPODXT : L6AX3ParamDefs.MIC_MODEL_PODXT; }                           
                                else if (m_bassxt)
                                { return L6AX3ParamDefs.MIC_MODEL_BASSPODXT; }
                                else if (m_flex3hd147)
                                { return L6AX3ParamDefs.MIC_MODEL_FLEX3HD147; }
                                // With none of the three family flags set, MIC_MODEL breaks out
                                // here and gets null.
                                break;
                        case CAB_MODEL:                 
                                return m_cab_model_def;
                }
                return null;
        }

        /**
         * Looks up the cab with create false, so the check itself never adds a cab to the patch.
         * With no cab present, the answer is false.
         */
        private boolean IsBassCab(L6Patch patch)
        {
                L6Model cab_model = GetCabModel(patch, false);
                if (cab_model == null)
                { return false; }

                return IsBassModel(cab_model.GetID());
        }
               
        /**
         * Air is a fixed model: ID 0x020B0002 in slot 0x30003, created disabled. With create true,
         * GetFixedModel replaces a different model found in that slot.
         */
        private static L6Model GetAIRModel(L6Patch patch, boolean create)
        {
                return GetFixedModel(patch, 0x020B0002, 0x30003,  create, false, 0);
        }    
        
        /**
         * ROOM_LEVEL is the only air knob; it maps to PID_AIR_ROOM.
         */
        private static L6ModelParam GetAIRParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case ROOM_LEVEL:
                                param_id = PID_AIR_ROOM;
                               break;
                        default:
                                return null;
                }
                
                return model.FindParam(param_id, create);       
        }

         private L6ParamDefinition GetAIRParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case ROOM_LEVEL:
                                return L6AX3ParamDefs.ROOM_LEVEL;
                }
                return null;
        }
        
        /**
         * Compressor: a fixed model with ID 0x020B0001 in slot 0x50000, created disabled.
         */
        private static L6Model GetCompModel(L6Patch patch, boolean create)
        {
                return GetFixedModel(patch, 0x020B0001, 0x50000, create, false, 0);
        }    
        
        /**
         * COMP_AMOUNT and COMP_THRESH both resolve to KNOB | 0x00, and COMP_GAIN resolves to KNOB
         * | 0x01.
         */
        private static L6ModelParam GetCompParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case COMP_AMOUNT:
                                param_id = PID_COMP_AMOUNT;
                                break;
                        case COMP_THRESH:
                                param_id = PID_COMP_THRESH;
                                break;
                        case COMP_GAIN:
                                param_id = PID_COMP_GAIN;
                                break;
                        default:
                                return null;
                }
                
                return model.FindParam(param_id, create);       
        }

         /**
          * COMP_ENABLE gets a definition here, even though its value comes from the model's
          * enabled state.
          */
         private L6ParamDefinition GetCompParamDef(L6Model model,int param_id)
        {
                switch (param_id)
                {
                        case COMP_AMOUNT:
                                return L6AX3ParamDefs.COMP_AMOUNT;
                        case COMP_THRESH:
                                return L6AX3ParamDefs.COMP_THRESH;
                        case COMP_GAIN:
                                return L6AX3ParamDefs.COMP_GAIN;
                        case COMP_ENABLE:
                                return L6AX3ParamDefs.COMP_ENABLE;
                }
                return null;
        }
                
        /**
         * Gate: a fixed model with ID 0x020B0000 in slot 0x20000, created disabled.
         */
        private static L6Model GetGateModel(L6Patch patch, boolean create)
        {
                return GetFixedModel(patch, 0x020B0000, 0x20000, create, false, 0);
        }    
        
        private static L6ModelParam GetGateParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case GATE_THRESH:
                                param_id = PID_GATE_THRESH;
                                break;
                        case GATE_DECAY:
                                param_id = PID_GATE_DECAY;
                                break;
                        default:
                                return null;
                }
                return model.FindParam(param_id, create);       
        }

         private L6ParamDefinition GetGateParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case GATE_THRESH:
                                return L6AX3ParamDefs.GATE_THRESH;
                        case GATE_DECAY:
                                return L6AX3ParamDefs.GATE_DECAY;
                        case GATE_ENABLE:
                                return L6AX3ParamDefs.GATE_ENABLE;
                }
                return null;
        }

     /**
      * For m_bassxt, the EQ can sit in slot 0x00020007 or 0x00050006; since alt_preferred is true,
      * a new one is created, disabled, in the second slot. For other products the EQ is a fixed
      * model in slot 0x30004. Both cases use ID 0x020C0002.
      */
     private L6Model GetEQModel(L6Patch patch, boolean create)
        {
                if (m_bassxt)
                { return GetDualSlotModel(patch, 0x00020007, 0x00050006, create, 0x020C0002, true, false, 0); }
                else        
                { return GetFixedModel(patch, 0x020C0002, 0x30004, create, false, 0); }
        }
        /**
         * Maps all six EQ bands for every product. Whether a band has a definition is decided
         * separately, in GetEQParamDef.
         */
        private L6ModelParam GetEQParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case EQ_FREQ1:
                                param_id = PID_EQ_FREQ1;
                                break;
                        case EQ_GAIN1:
                                param_id = PID_EQ_GAIN1;
                                break;
                        case EQ_FREQ2:
                                param_id = PID_EQ_FREQ2;
                                break;
                        case EQ_GAIN2:
                                param_id = PID_EQ_GAIN2;
                                break;
                        case EQ_FREQ3:
                                param_id = PID_EQ_FREQ3;
                                break;
                        case EQ_GAIN3:
                                param_id = PID_EQ_GAIN3;
                                break;
                        case EQ_FREQ4:
                                param_id = PID_EQ_FREQ4;
                                break;
                        case EQ_GAIN4:
                                param_id = PID_EQ_GAIN4;
                                break;
                        case EQ_FREQ5:
                                param_id = PID_EQ_FREQ5;
                                break;
                        case EQ_GAIN5:
                                param_id = PID_EQ_GAIN5;
                                break;
                        case EQ_FREQ6:
                                param_id = PID_EQ_FREQ6;
                                break;
                        case EQ_GAIN6:
                                param_id = PID_EQ_GAIN6;
                                break;  
                        default:
                                return null;
                }
                return model.FindParam(param_id, create);       
        }

         /**
          * Frequency definitions differ between the bass family and other products, while the gain
          * definitions are shared.
          */
         private L6ParamDefinition GetEQParamDef(L6Model model, int param_id)
        {
                if (m_bassxt)
                {
                        switch (param_id)
                        {
                                case EQ_FREQ1:
                                        return L6AX3ParamDefs.BASSEQ_FREQ1;
                                case EQ_GAIN1:
                                        return L6AX3ParamDefs.EQ_GAIN1;
                                case EQ_FREQ2:
                                        return L6AX3ParamDefs.BASSEQ_FREQ2;
                                case EQ_GAIN2:
                                        return L6AX3ParamDefs.EQ_GAIN2;
                                case EQ_FREQ3:
                                        return L6AX3ParamDefs.BASSEQ_FREQ3;
                                case EQ_GAIN3:
                                        return L6AX3ParamDefs.EQ_GAIN3;
                                case EQ_FREQ4:
                                        return L6AX3ParamDefs.BASSEQ_FREQ4;
                                case EQ_GAIN4:
                                        return L6AX3ParamDefs.EQ_GAIN4;
                                case EQ_FREQ5:
                                        return L6AX3ParamDefs.BASSEQ_FREQ5;
                                case EQ_GAIN5:
                                        return L6AX3ParamDefs.EQ_GAIN5;
                                case EQ_FREQ6:
                                        return L6AX3ParamDefs.BASSEQ_FREQ6;
                                case EQ_GAIN6:
                                        return L6AX3ParamDefs.EQ_GAIN6;
                                case EQ_ENABLE:
                                        return L6AX3ParamDefs.EQ_ENABLE;
                                case EQ_PREPOST:
                                        return L6AX3ParamDefs.EQ_PREPOST;
                        }
                }
                else        
                {
                        // Non-bass products define only four bands, so EQ_FREQ5 to EQ_GAIN6 and
                        // EQ_PREPOST fall through to null here.
                        switch (param_id)
                        {
                                case EQ_FREQ1:
                                        return L6AX3ParamDefs.XTEQ_FREQ1;
                                case EQ_GAIN1:
                                        return L6AX3ParamDefs.EQ_GAIN1;
                                case EQ_FREQ2:
                                        return L6AX3ParamDefs.XTEQ_FREQ2;
                                case EQ_GAIN2:
                                        return L6AX3ParamDefs.EQ_GAIN2;
                                case EQ_FREQ3:
                                        return L6AX3ParamDefs.XTEQ_FREQ3;
                                case EQ_GAIN3:
                                        return L6AX3ParamDefs.EQ_GAIN3;
                                case EQ_FREQ4:
                                        return L6AX3ParamDefs.XTEQ_FREQ4;
                                case EQ_GAIN4:
                                        return L6AX3ParamDefs.EQ_GAIN4;
                                case EQ_ENABLE:
                                        return L6AX3ParamDefs.EQ_ENABLE;
                        }
                }
                return null;
        }   
                       
        /**
         * The volume pedal can sit in slot 0x00020001 or 0x00050002. A new one is created in the
         * first slot with ID 0x02070000, enabled.
         */
        private static L6Model GetVolPedalModel(L6Patch patch, boolean create)
        {
                return GetDualSlotModel(patch, 0x00020001, 0x00050002, create, 0x02070000, false, true, 0);
        }    
        
        private static L6ModelParam GetVolPedalParam(L6Model model,int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case VOL_PEDAL_LEVEL:
                                param_id = PID_VOLPEDAL_LEVEL;
                                break;
                        case VOL_PEDAL_MIN:
                                param_id = PID_VOLPEDAL_MIN;
                                break;
                        default:
                                return null;
                }
                
                return model.FindParam(param_id, create);       
        }    

         /**
          * VOL_PEDAL_PREPOST gets a definition here, even though its value comes from the model's
          * slot.
          */
         private L6ParamDefinition GetVolPedalParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case VOL_PEDAL_LEVEL:
                                return L6AX3ParamDefs.VOL_LEVEL;
                        case VOL_PEDAL_MIN:
                                return L6AX3ParamDefs.VOL_MIN;
                        case VOL_PEDAL_PREPOST:
                                return L6AX3ParamDefs.VOL_PREPOST;                        
                }
                return null;
        }

        /**
         * The wah lives alone in slot 0x00020002. A model created here gets ID 0x02060000 and
         * starts disabled.
         */
        private static L6Model GetWahPedalModel(L6Patch patch, boolean create)
        {
                return GetSingleSlotModel(patch, 0x00020002, true, 0x02060000, false, 0);
        }    
        
        /**
         * WAH_POSITION is the only wah knob; it maps to PID_WAH_POS (0x01).
         */
        private static L6ModelParam GetWahPedalParam(L6Model model,int id, boolean create)
        {
                if (model == null)
                { return null;}
               
                // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case WAH_POSITION:
                                param_id = PID_WAH_POS;
                                break;
                        default:
                                return null;
                }
                
                return model.FindParam(param_id, create);       
        }    

         private L6ParamDefinition GetWahPedalParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case WAH_MODEL:
                                return m_wah_model_def;
                        case WAH_POSITION:
                                return L6AX3ParamDefs.WAH_POSITION;
                        case WAH_ENABLE:
                                return L6AX3ParamDefs.WAH_ENABLE;
                }
                return null;
        }
        
        /**
         * The system model has the single slot 0x00010000. A model created here gets ID 0x3E700000
         * and starts enabled.
         */
        private static L6Model GetSystemModel(L6Patch patch, boolean create)
        {
                return GetSingleSlotModel(patch, 0x00010000, true, 0x3E700000, true, 0);
        }    
        
        /**
         * Maps each system ID to its own PATCH-range knob. An ID with no case returns null, which
         * makes GetParam and SetParam fail.
         */
        private static L6ModelParam GetSystemParam(L6Model model,int id, boolean create)
        {
                if (model == null)
                { return null;}
               
               // Get the param ID
                int param_id = -1;
                switch (id)
                {
                        case PEDAL_ASSIGN:
                                param_id = PID_SYS_PEDAL_ASSIGN;
                                break;
                        case TEMPO:
                                param_id = PID_SYS_TEMPO;
                                break;
                        case TWEAK_PARAM:
                                param_id = PID_SYS_TWEAKPARAM;
                                break;
                        case DI_TO_MODEL:
                                param_id = PID_SYS_DI_MODEL;
                                break;
                        case DI_DELAY:
                                param_id = PID_SYS_DI_DELAY;
                                break;
                        case FXLOOP_ENABLE:
                                param_id = PID_SYS_FXLOOP_ENABLE;
                                break;
                        case BYPASS_VOL:
                                param_id = PID_SYS_BYPASS_VOL;
                                break;
                        case VARIAX_FAMILY:
                                param_id = PID_SYS_VARIAX_FAMILY;
                                break;  
                        case VARIAX_FAMILY_0_MODEL:                     
                                param_id = PID_SYS_VARIAX_FAMILY_0_MODEL;
                                 break;  
                        case VARIAX_FAMILY_0_PARAM1:                     
                                param_id = PID_SYS_VARIAX_FAMILY_0_PARAM1;
                                break;                  
                        case VARIAX_FAMILY_1_MODEL:                     
                                param_id = PID_SYS_VARIAX_FAMILY_1_MODEL;
                                break;              
                        case VARIAX_FAMILY_1_PARAM1:                  
                                param_id = PID_SYS_VARIAX_FAMILY_1_PARAM1;
                                break;          
                        case VARIAX_FAMILY_1_PARAM2:                  
                                param_id = PID_SYS_VARIAX_FAMILY_1_PARAM2;
                                break;  
                        case VARIAX_FAMILY_2_MODEL:                     
                                param_id = PID_SYS_VARIAX_FAMILY_2_MODEL;
                                break;      
                        case VARIAX_FAMILY_2_PARAM1:                  
                                param_id = PID_SYS_VARIAX_FAMILY_2_PARAM1;
                                break;  
                        case VARIAX_FAMILY_2_PARAM2:                  
                                param_id = PID_SYS_VARIAX_FAMILY_2_PARAM2;
                                break;          
                        case VARIAX_FAMILY_2_PARAM3:                  
                                param_id = PID_SYS_VARIAX_FAMILY_2_PARAM3;
                                break;
                        case VARIAX_FAMILY_3_MODEL:                     
                                param_id = PID_SYS_VARIAX_FAMILY_3_MODEL;
                                break;
                        case VARIAX_FAMILY_3_PARAM1:                  
                                param_id = PID_SYS_VARIAX_FAMILY_3_PARAM1;
                                break;
                        case VARIAX_FAMILY_4_MODEL:                     
                                param_id = PID_SYS_VARIAX_FAMILY_4_MODEL;
                                break;
                        case VARIAX_FAMILY_4_PARAM1:                  
                                param_id = PID_SYS_VARIAX_FAMILY_4_PARAM1;
                                break;
                        case AMP_SW_MODE:                                       
                                param_id = PID_SYS_AMP_SW_MODE;
                                break;                  
                    default:
                                return null;
                }
                
                return model.FindParam(param_id, create); 
        }

         /**
          * Definitions for the same system IDs, taken one to one from L6AX3ParamDefs.
          */
         private L6ParamDefinition GetSystemParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        case PEDAL_ASSIGN:
                                return L6AX3ParamDefs.PEDAL_ASSIGN;
                        case TEMPO:
                                return L6AX3ParamDefs.TEMPO;
                        case TWEAK_PARAM:
                                return L6AX3ParamDefs.TWEAK_PARAM;
                        case DI_TO_MODEL:
                                return L6AX3ParamDefs.DI_TO_MODEL;
                        case DI_DELAY:
                                return L6AX3ParamDefs.DI_DELAY;
                        case FXLOOP_ENABLE:
                                return L6AX3ParamDefs.FXLOOP_ENABLE;
                        case BYPASS_VOL:
                                return L6AX3ParamDefs.BYPASS_VOL;
                        case VARIAX_FAMILY:
                                return L6AX3ParamDefs.VARIAX_FAMILY;
                        case VARIAX_FAMILY_0_MODEL:
                                return L6AX3ParamDefs.VARIAX_FAMILY_0_MODEL;
                        case VARIAX_FAMILY_0_PARAM1:
                                return L6AX3ParamDefs.VARIAX_FAMILY_0_PARAM1;
                        case VARIAX_FAMILY_1_MODEL:
                                return L6AX3ParamDefs.VARIAX_FAMILY_1_MODEL;
                        case VARIAX_FAMILY_1_PARAM1:
                                return L6AX3ParamDefs.VARIAX_FAMILY_1_PARAM1;
                        case VARIAX_FAMILY_1_PARAM2:
                                return L6AX3ParamDefs.VARIAX_FAMILY_1_PARAM2;
                        case VARIAX_FAMILY_2_MODEL:
                                return L6AX3ParamDefs.VARIAX_FAMILY_2_MODEL;
                        case VARIAX_FAMILY_2_PARAM1:
                                return L6AX3ParamDefs.VARIAX_FAMILY_2_PARAM1;
                        case VARIAX_FAMILY_2_PARAM2:
                                return L6AX3ParamDefs.VARIAX_FAMILY_2_PARAM2;
                        case VARIAX_FAMILY_2_PARAM3:
                                return L6AX3ParamDefs.VARIAX_FAMILY_2_PARAM3;
                        case VARIAX_FAMILY_3_MODEL:
                                return L6AX3ParamDefs.VARIAX_FAMILY_3_MODEL;
                        case VARIAX_FAMILY_3_PARAM1:
                                return L6AX3ParamDefs.VARIAX_FAMILY_3_PARAM1;
                        case VARIAX_FAMILY_4_MODEL:
                                return L6AX3ParamDefs.VARIAX_FAMILY_4_MODEL;
                        case VARIAX_FAMILY_4_PARAM1:
                                return L6AX3ParamDefs.VARIAX_FAMILY_4_PARAM1;
                        case AMP_SW_MODE:
                                return L6AX3ParamDefs.AMP_SW_MODE;
                }
                return null;
        }
        
        /**
         * The stomp lives alone in slot 0x00020003. One created here gets ID -1 and starts
         * disabled.
         */
        private static L6Model GetStompModel(L6Patch patch, boolean create)
        {
                return GetSingleSlotModel(patch, 0x00020003, create, -1, false, 0);
        }
        
        /**
         * The mod can sit in slot 0x00020004 or 0x00050003. The first slot is searched first and
         * is also where a new model goes. A created mod gets ID -1 and starts disabled.
         */
        private static L6Model GetModModel(L6Patch patch, boolean create)
        {
                return GetDualSlotModel(patch, 0x00020004, 0x00050003, create, -1, false, false, 0);
        }

        /**
         * The delay uses slots 0x00020005 and 0x00050004, under the same rules as the mod.
         */
        private static L6Model GetDelayModel(L6Patch patch, boolean create)
        {
                return GetDualSlotModel(patch, 0x00020005, 0x00050004, create, -1, false, false, 0);
        }

        /**
         * The reverb uses slots 0x00020006 and 0x00050005, under the same rules as the mod.
         */
        private static L6Model GetReverbModel(L6Patch patch, boolean create)
        {
                return GetDualSlotModel(patch, 0x00020006, 0x00050005, create, -1, false, false, 0);
        }        
        
        /**
         * Maps IDs from all four FX groups onto one shared set of knob IDs. The group's model has
         * already been chosen, so, for example, MOD_SPEED and DELAY_TIME both read PID_FX_PARAM1,
         * each on its own model.
         */
        private static L6ModelParam GetFXParam(L6Model model, int id, boolean create)
        {
                if (model == null)
                { return null; }

                // map the FX param ID to the model's knob ID
                int param_id = -1;
                switch (id)
                {
                        case MOD_SPEED:
                        case DELAY_TIME:
                        case REVERB_DECAY:
                                param_id = PID_FX_PARAM1;
                                break;
                        case STOMP_PARAM2:
                        case MOD_PARAM2:
                        case DELAY_PARAM2:
                        case REVERB_PREDELAY:
                                param_id = PID_FX_PARAM2;
                                break;
                        case STOMP_PARAM3:
                        case MOD_PARAM3:
                        case DELAY_PARAM3:
                        case REVERB_TONE:
                                param_id = PID_FX_PARAM3;
                                break;
                        case STOMP_PARAM4:
                        case MOD_PARAM4:
                        case DELAY_PARAM4:
                                param_id = PID_FX_PARAM4;
                                break;
                        case STOMP_PARAM5:
                        case MOD_PARAM5:
                        case DELAY_PARAM5:
                                param_id = PID_FX_PARAM5;
                                break;
                        case STOMP_PARAM6:
                                param_id = PID_FX_PARAM6;
                                break;
                        case MOD_NOTE:
                        case DELAY_NOTE:
                                param_id = PID_FX_NOTE;
                                break;
                
                        // [FX] Mix
                        case MOD_MIX:
                        case DELAY_MIX:
                                param_id = PID_FX_MIX;
                                break;
                        case MOD_XOVER:
                        case DELAY_XOVER:
                                param_id = PID_FX_XOVER;
                                break;
                        case REVERB_MIX:
                                param_id = PID_FX_MIX2;
                                break;
                
                        // [FX] Pre/Post
                        case MOD_PREPOST:
                        case DELAY_PREPOST:
                        case REVERB_PREPOST:

                        // [FX] Enable
                        case MOD_ENABLE:
                        case DELAY_ENABLE:
                        case REVERB_ENABLE:
                        case STOMP_ENABLE:
                        // Flagged IDs and any unlisted ID return null here. IDs with one flag set
                        // are handled by GetParam and SetParam before this method is reached.
                        default:
                                return null;    // pre/post/enable don't use a model param
                }
                return model.FindParam(param_id, create);       
        }

        /**
         * Picks each FX ID's definition. Numbered params read the model's layout array by index;
         * the rest use fixed definitions or the model-selection definitions. As elsewhere, the
         * parameter receives the full ID.
         */
        private L6ParamDefinition GetFXParamDef(L6Model model, int param_id)
        {
                switch (param_id)
                {
                        // [FX] layout-dependent parameters
                        case STOMP_PARAM2:
                        case MOD_PARAM2:
                        case DELAY_PARAM2:
                        // REVERB_DECAY shares index 1 with the PARAM2 IDs; REVERB_PREDELAY, below,
                        // is the only ID that reads index 0.
                        case REVERB_DECAY:
                                return GetFXParamLayoutDef(model, 1);
                        case STOMP_PARAM3:
                        case MOD_PARAM3:
                        case DELAY_PARAM3:
                        case REVERB_TONE:
                                return GetFXParamLayoutDef(model, 2);
                        case STOMP_PARAM4:
                        case MOD_PARAM4:
                        case DELAY_PARAM4:
                                return GetFXParamLayoutDef(model, 3);
                        case STOMP_PARAM5:
                        case MOD_PARAM5:
                        case DELAY_PARAM5:
                                return GetFXParamLayoutDef(model, 4);
                        case STOMP_PARAM6:
                                return GetFXParamLayoutDef(model, 5);
                        case REVERB_PREDELAY:
                                return GetFXParamLayoutDef(model, 0);                
                        case MOD_SPEED:
                                return L6AX3ParamDefs.MOD_SPEED;
                        case DELAY_TIME:
                                return L6AX3ParamDefs.DELAY_TIME;
                        case MOD_NOTE:
                                return L6AX3ParamDefs.MOD_NOTE;
                        case DELAY_NOTE:
                                return L6AX3ParamDefs.DELAY_NOTE;
                        case MOD_MIX:
                                return L6AX3ParamDefs.MOD_MIX;
                        case DELAY_MIX:
                                return L6AX3ParamDefs.DELAY_MIX;
                        case MOD_XOVER:
                                return L6AX3ParamDefs.MOD_XOVER;
                        case DELAY_XOVER:
                                return (m_xt) ? L6AX3ParamDefs.FX_XOVER : L6AX3ParamDefs.DELAY_XOVER;
                        case REVERB_MIX:
                                return L6AX3ParamDefs.REVERB_MIX;

                        // [FX] Pre/Post
                        case MOD_PREPOST:
                                return L6AX3ParamDefs.MOD_PREPOST;
                        case DELAY_PREPOST:
                                return L6AX3ParamDefs.DELAY_PREPOST;
                        case REVERB_PREPOST:
                                return L6AX3ParamDefs.REVERB_PREPOST;

                        // [FX] Enables
                        case STOMP_ENABLE:
                                return L6AX3ParamDefs.STOMP_ENABLE;
                        case MOD_ENABLE:
                                return L6AX3ParamDefs.MOD_ENABLE;
                        case DELAY_ENABLE:
                                return L6AX3ParamDefs.DELAY_ENABLE;
                        case REVERB_ENABLE:
                                return L6AX3ParamDefs.REVERB_ENABLE;
                                
                        // [FX] Models
                        case STOMP_MODEL:
                                return m_stomp_model_def;
                        case MOD_MODEL:
                                return m_mod_model_def;
                        case DELAY_MODEL:
                                return m_delay_model_def;
                        case REVERB_MODEL:
                                return m_reverb_model_def;
                }
                return null;
        }

        /**
         * Looks up the array stored for the model's current ID and returns the entry at
         * param_index. It returns null when no layout is stored, the index is out of range, or the
         * entry itself is null. For example, a mod model mapped to submap17 {null, DEPTH} gives
         * DEPTH for index 1 and null for index 2.
         */
        private L6ParamDefinition GetFXParamLayoutDef(L6Model model, int param_index)
        {
                // The cast assumes every value in the map is an L6ParamDefinition array, as the
                // entries added through AddFXLayout are.
                L6ParamDefinition defs[] = (L6ParamDefinition[]) m_fx_param_def_map.Get(model.GetID());
                if (defs == null)
                { return null; }
                if (param_index < 0)
                { return null; }
                if (param_index >= defs.length)
                { return null; }
                return defs[param_index];
        }

        /**
         * Stores a layout built from the arguments, with trailing nulls dropped. The highest
         * non-null argument sets the array length, and nulls below it are kept. If all six
         * arguments are null, this call stores nothing.
         */
        protected void AddFXLayout(int model_id, L6ParamDefinition def1, L6ParamDefinition def2, L6ParamDefinition def3, L6ParamDefinition def4, L6ParamDefinition def5, L6ParamDefinition def6)
        {
                if (def6 != null)
                {
                L6ParamDefinition[] submap = { def1, def2, def3, def4, def5, def6 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
                else if (def5 != null)
                {
                        L6ParamDefinition[] submap = { def1, def2, def3, def4, def5 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
                else if (def4 != null)
                {
                        L6ParamDefinition[] submap = { def1, def2, def3, def4 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
                else if (def3 != null)
                {
                        L6ParamDefinition[] submap = { def1, def2, def3 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
                else if (def2 != null)
                {
                        L6ParamDefinition[] submap = { def1, def2 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
                else if (def1 != null)
                {
                        L6ParamDefinition[] submap = { def1 };
                        m_fx_param_def_map.Put(model_id, submap);
                }
        }
                
        /**
         * The shorter overloads pad with nulls and defer to the six-argument version, so they
         * share its trimming rule.
         */
        protected void AddFXLayout(int model_id, L6ParamDefinition def1, L6ParamDefinition def2, L6ParamDefinition def3, L6ParamDefinition def4, L6ParamDefinition def5)
        {
                AddFXLayout(model_id, def1, def2, def3, def4, def5, null);
        }

        protected void AddFXLayout(int model_id, L6ParamDefinition def1, L6ParamDefinition def2, L6ParamDefinition def3, L6ParamDefinition def4)
        {
                AddFXLayout(model_id, def1, def2, def3, def4, null, null);
        }

        protected void AddFXLayout(int model_id, L6ParamDefinition def1, L6ParamDefinition def2, L6ParamDefinition def3)
        {
                AddFXLayout(model_id, def1, def2, def3, null, null, null);
        }

        protected void AddFXLayout(int model_id, L6ParamDefinition def1, L6ParamDefinition def2)
        {
                AddFXLayout(model_id, def1, def2, null, null, null, null);
        }

        /**
         * With one argument, a null def1 stores nothing and a non-null one stores a one-entry
         * array.
         */
        protected void AddFXLayout(int model_id, L6ParamDefinition def1)
        {
                AddFXLayout(model_id, def1, null, null, null, null, null);
        }

        /**
         * Stores the caller's array as is, with no trimming and no copy. Leading and trailing
         * nulls stay, and later changes to the array show up in lookups for every model ID that
         * maps to it.
         */
        protected void AddFXLayout(int model_id, L6ParamDefinition defs[])
        {
                m_fx_param_def_map.Put(model_id, defs);
        }

        ///////////////////////////////////////////////////////////////////////////
        // Static Helpers
        ///////////////////////////////////////////////////////////////////////////
        // [FIXED MODEL]
        // If we only have one model possible for a slot ID, we can immediately
        // know if we've got it by just checking that model ID. If not, then either
        // we create it or it doesn't exist.
        private static L6Model GetFixedModel(L6Patch patch, int model_id, int model_slot, boolean create, boolean enabled, int extra)
        {
                // A null patch yields null, whatever create is.
                if (patch == null)
                { return null; }
                        
                // try to get it by slot ID first. if no model there, or the model is 
                // different than what we expect, then test create value          
                L6Model model = patch.GetModel(model_slot);
                // With create true, an empty slot, or one holding a different model ID, gets a new
                // model with model_id. With create false, the slot's current model is returned
                // whatever its ID, or null if the slot is empty.
                if ((model == null || model.GetID() != model_id) && create)
                {
                        // The new model carries enabled and extra exactly as passed; every getter
                        // in this class passes 0 for extra.
                        model = new L6Model(model_id, model_slot, enabled, extra);
                        patch.LoadModel(model);
                }

                // done!
                return model;
        }

        // [SINGLE SLOT MODEL]
        // For cases where there is one possible model slot (i.e. always known up
        // front) we know we can just use the slot and ignore the model. If there
        // isn't one, and create == true, then we know the expected model ID/slot
        // so we define the model right here.
        private static L6Model GetSingleSlotModel(L6Patch patch,
                                                                                          int model_slot, boolean create,
                                                                                          int default_model_id, boolean enabled, int extra)
        {
                if (patch == null)
                { return null; }
        
                // The model ID is not checked here: whatever model sits in the slot is returned.
                L6Model model = patch.GetModel(model_slot);
                if (model == null && create)
                {
                        // default_model_id is -1 for the amp, cab and stomp, so a model created
                        // for them keeps that ID until SetParam assigns one through the model
                        // flag.
                        model = new L6Model(default_model_id, model_slot, enabled, extra);
                        patch.LoadModel(model);
                }
                return model;
        }

        // [DUAL SLOT MODEL]
        // For cases where a model can sit in either of two slots, return whichever
        // slot holds it. If neither does and create == true, a default model is
        // created in the preferred slot (slot 1 if alt_preferred, else slot 0).
        private static L6Model GetDualSlotModel(L6Patch patch, 
                                                                                  int model_slot_0, int model_slot_1, boolean create,
                                                                                  int default_model_id, boolean alt_preferred, boolean enabled, int extra)
        {
                if (patch == null)
                { return null; }
        
                // The first slot wins: if both slots hold a model, the one in model_slot_0 is
                // returned.
                L6Model model = patch.GetModel(model_slot_0);
                if (model == null)
                { model = patch.GetModel(model_slot_1); }
        
                if (model == null && create)
                {
                        // determine which slot is preferred
                        int model_slot = (alt_preferred) ? model_slot_1 : model_slot_0;
                        // Creation fills one slot only; the other slot stays empty.
                        model = new L6Model(default_model_id, model_slot, enabled, extra);
                        patch.LoadModel(model);
                }
                return model;
        }

        /**
         * Builds a format that pairs each model ID with its asset name for m_product, in list
         * order. An empty list gives an empty format.
         */
        protected L6AssociationFormat CreateModelFormat(int[] model_ids)
        {
                L6AssociationFormat format = new L6AssociationFormat();
                for (int i = 0; i < model_ids.length; ++i)
                { format.AddObjectValuePair(model_ids[i], L6Assets.GetAssetName(model_ids[i], m_product)); }
                return format;
        }

    
        /**
         * Convert between typed values and the raw int bits that SetParam and GetParam pass
         * around. Bits(1.0f) is 0x3F800000 and FVal(0x3F800000) is 1.0f. Booleans map to 1 and 0,
         * and BVal treats any non-zero value as true.
         */
        private final static int        Bits(float f)   { return Float.floatToIntBits(f); }
        private final static int        Bits(boolean b) { return (b) ? 1 : 0; }
        private final static float  FVal(int f)     { return Float.intBitsToFloat(f); }
        private final static boolean        BVal(int i) { return (i != 0) ? true : false; }
        
        
        /**
         * Lists one template item for each model category present in the patch, using create false
         * so the patch is not changed. Amp, cab and FX items are labelled with the model's asset
         * name, while comp, gate and EQ keep their plain names.
         */
        public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromPatch(L6Patch patch)
        {
                Vector items = new Vector();
                // The family is checked again from m_product here, rather than from the instance
                // flags.
                boolean bassxt = L6ProductConstants.IsBassPODxt(m_product);
                
                // PODxt and Bass PODxt get cab/air, stomp and EQ items; other products only get the cab
                boolean xt_family = L6ProductConstants.IsPODxt(m_product) || bassxt; 
                
                // Get handle to all the models we care about
                L6Model amp_model       = GetAmpModel(patch, false);
                
                L6Model cab_model       = GetCabModel(patch, false);
                L6Model stomp_model     = GetStompModel(patch, false);
                L6Model mod_model       = GetModModel(patch, false);
                L6Model delay_model     = GetDelayModel(patch, false);
                L6Model reverb_model    = GetReverbModel(patch, false);
                L6Model eq_model        = GetEQModel(patch, false);
                L6Model comp_model      = GetCompModel(patch, false);
                L6Model gate_model      = GetGateModel(patch, false);
                L6Model air_model       = GetAIRModel(patch, false);
                
                // Add up all of them that exist
                MaybeAddTemplateItem(items, patch, amp_model, "Amp", true);
                if (xt_family)
                {
                       // Cab and air go into one item that holds both models, and the asset name
                       // in the label comes from the cab, the first element. The item is added
                       // even when both models are null, because the array itself is not null.
                       MaybeAddTemplateItem(items, patch, new L6Model[] { cab_model, air_model }, "Cab/Air", true);
                       MaybeAddTemplateItem(items, patch, stomp_model, "Stomp", true);
                }
                else
                {
                       MaybeAddTemplateItem(items, patch, cab_model, "Cab", true);
                }
                MaybeAddTemplateItem(items, patch, mod_model, "Mod", true);
                MaybeAddTemplateItem(items, patch, delay_model, "Delay", true);
                // The reverb item is left out for the bass family.
                if (!bassxt)
                {
                        MaybeAddTemplateItem(items, patch, reverb_model, "Reverb", true);
                }
                MaybeAddTemplateItem(items, patch, comp_model, "Comp", false);
                MaybeAddTemplateItem(items, patch, gate_model, "Gate", false);
                if (xt_family)
                {
                        MaybeAddTemplateItem(items, patch, eq_model, "EQ", false);
                }
                

                // Build array of outputs
                return (L6PatchTemplate.TemplateItem[]) items.toArray(new L6PatchTemplate.TemplateItem[items.size()]);          
       }

        /**
         * Passes the template where a patch is expected, so its models are listed the same way as
         * a patch's.
         */
        public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromTemplate(L6PatchTemplate template)
        {
                return GetTemplateItemsFromPatch(template);
        }
        
        /**
         * Loads the chosen items' models into a scratch template, then pulls each category out of
         * it with create false and loads it into patch. Every item must be an STTemplateItem, as
         * the cast requires; any other type throws ClassCastException.
         */
        public void ApplyTemplateItems(L6Patch patch, L6PatchTemplate template, L6PatchTemplate.TemplateItem[] items)
        {
                // Because the lookups below run on this scratch template, they see only models
                // from the chosen items, not the models already in the target patch.
                L6PatchTemplate temp_template_patch = new L6PatchTemplate();
                
                // Apply the model list to the patch
                for (int i = 0; i < items.length; ++i)
                { ((STTemplateItem) items[i]).LoadModelsIntoPatch(temp_template_patch); }

                // get all possible models that we'd care about
                L6Model amp_model       = GetAmpModel(temp_template_patch, false);
                L6Model cab_model       = GetCabModel(temp_template_patch, false);
                L6Model stomp_model     = GetStompModel(temp_template_patch, false);
                L6Model mod_model       = GetModModel(temp_template_patch, false);
                L6Model delay_model     = GetDelayModel(temp_template_patch, false);
                L6Model reverb_model    = GetReverbModel(temp_template_patch, false);
                L6Model eq_model        = GetEQModel(temp_template_patch, false);
                L6Model comp_model      = GetCompModel(temp_template_patch, false);
                L6Model gate_model      = GetGateModel(temp_template_patch, false);
                L6Model air_model       = GetAIRModel(temp_template_patch, false);
                
                // Apply the models against the target patch honoring "correct" strategy for model type
                
                // SINGLE MODELS AND MODELS WITH STATIC SLOT ASSIGNS CAN BE STRAIGHT LOAD
                if (amp_model != null)
                { patch.LoadModel(amp_model); }
                if (cab_model != null)
                { patch.LoadModel(cab_model); }
                if (stomp_model != null)
                { patch.LoadModel(stomp_model); }
                if (reverb_model != null)
                { patch.LoadModel(reverb_model); }                      
                if (comp_model != null)
                { patch.LoadModel(comp_model); }
                if (gate_model != null)
                { patch.LoadModel(gate_model); }
                if (air_model != null)
                { patch.LoadModel(air_model); }
                
                // For EQ on Bass PODxt, remove the EQ from both of its
                // possible slots before loading it again
                if (eq_model != null)
                {
                        // The bass EQ can be in either of two slots. Unless both are unloaded
                        // first, an old EQ left in 0x20007 would still be the one GetDualSlotModel
                        // finds, since it checks that slot first, even after the template's EQ had
                        // been loaded into 0x50006.
                        if (m_bassxt)
                        { 
                                patch.UnloadModel(0x20007);             // eq (universal)
                                patch.UnloadModel(0x50006);             // eq
                                patch.LoadModel(eq_model);
                        }
                        else
                        { patch.LoadModel(eq_model); }
                }

                // For modulation models, ensure that we remove any existing
                // slot assignment before assigning it again
                if (mod_model != null)
                {
                        // Same reasoning for the mod: once both slots are cleared, the template's
                        // mod is the only one left to find, in whichever slot it carries.
                        patch.UnloadModel(0x00020004);  // mod (universal)
                        patch.UnloadModel(0x00050003);  // mod
                        patch.LoadModel(mod_model);
                }
                
                if (delay_model != null)
                {
                        // The delay follows the same clear-then-load order across its two slots.
                        patch.UnloadModel(0x20005);     // delay (universal)
                        patch.UnloadModel(0x50004);     // delay
                        patch.LoadModel(delay_model);
                }
                
                if (reverb_model != null)
                {
                        patch.UnloadModel(0x20006);     // reverb (universal)
                        patch.UnloadModel(0x50005);     // reverb
                        patch.LoadModel(reverb_model);
                }
        }

        /**
         * Builds a new template from the patch's target MIDI ID and device version and loads the
         * chosen items' models into it. The source patch is only read.
         */
        public L6PatchTemplate CreateTemplate(L6Patch patch, L6PatchTemplate.TemplateItem[] items)
        {
                 // create template instance, setting product id
                L6PatchTemplate template = new L6PatchTemplate(null, patch.GetTargetMIDIID(), patch.GetTargetDeviceVersion().GetInt());
                
                // load the selected items' models into the template
                template.SetTargetMIDIID(patch.GetTargetMIDIID());
                // Each item loads the clones it made when it was created, not the source patch's
                // current models.
                for (int i = 0; i < items.length; ++i)
                { ((STTemplateItem) items[i]).LoadModelsIntoPatch(template); }
                
                // done!
                return template;
        }

        /**
         * A null model adds nothing; otherwise the model is wrapped in a one-element array.
         */
        private void MaybeAddTemplateItem(Vector items, L6Patch patch, L6Model model, String name, boolean use_asset_name)
        {
                if (model == null)
                { return; }
                MaybeAddTemplateItem(items, patch, new L6Model[] { model}, name, use_asset_name);          
        }
        
        /**
         * Adds an item for the array as given. The label becomes name followed by the asset name
         * in parentheses, but only when use_asset_name is set, the first model exists and an asset
         * name is found.
         */
        private void MaybeAddTemplateItem(Vector items, L6Patch patch, L6Model[] models, String name, boolean use_asset_name)
        {
                // don't add it if the model list is null
                if (models == null)
                { return; }
                
                // create a new name
                if (use_asset_name && models[0] != null)
                {
                        // The asset lookup here uses the patch's target MIDI ID, while
                        // CreateModelFormat uses m_product.
                        String asset = L6Assets.GetAssetName(models[0].GetID(), patch.GetTargetMIDIID());
                        if (asset != null)
                        {
                                name = name + " (" + asset + ")";
                        }
                }
                items.add(new STTemplateItem(models, name));
        }

        /**
         * Returns true for 50 listed IDs: 0x00030001 to 0x0003001C (28 values) and 0x01030001 to
         * 0x01030016 (22 values). Every other ID gives false, including 0x00030000 and 0x0003001D.
         * IsBassCab applies it to the current cab's ID.
         */
        public static boolean IsBassModel(int modelID)
        {
                switch (modelID) 
                {
                        case 0x00030001:
                        case 0x00030002:
                        case 0x00030003:
                        case 0x00030004:
                        case 0x00030005:
                        case 0x00030006:
                        case 0x00030007:
                        case 0x00030008:
                        case 0x00030009:
                        case 0x0003000A:
                        case 0x0003000B:
                        case 0x0003000C:
                        case 0x0003000D:
                        case 0x0003000E:
                        case 0x0003000F:
                        case 0x00030010:
                        case 0x00030011:
                        case 0x00030012:
                        case 0x00030013:
                        case 0x00030014:
                        case 0x00030015:
                        case 0x00030016:
                        case 0x00030017:
                        case 0x00030018:
                        case 0x00030019:
                        case 0x0003001A:
                        case 0x0003001B:
                        case 0x0003001C:
                        case 0x01030001:
                        case 0x01030002:
                        case 0x01030003:
                        case 0x01030004:
                        case 0x01030005:
                        case 0x01030006:
                        case 0x01030007:
                        case 0x01030008:
                        case 0x01030009:
                        case 0x0103000A:
                        case 0x0103000B:
                        case 0x0103000C:
                        case 0x0103000D:
                        case 0x0103000E:
                        case 0x0103000F:
                        case 0x01030010:
                        case 0x01030011:
                        case 0x01030012:
                        case 0x01030013:
                        case 0x01030014:
                        case 0x01030015:
                        case 0x01030016:
                                return true;
                }
                return false;
        }

    
        ///////////////////////////////////////////////////////////////////////////
        // ST Template Items
        ///////////////////////////////////////////////////////////////////////////
        // This can do things the standard template item can't, such as support
        // loading multiple models, or the same model into multiple slots
        private class STTemplateItem implements L6PatchTemplate.TemplateItem
        { 
                /**
                 * Template item that holds cloned models under a label. As an inner class, each
                 * instance keeps a reference to its enclosing param map, and m_name and m_models
                 * are public fields.
                 */
                public String                           m_name                          = null;
                public L6Model[]                        m_models                        = null;
                
                /**
                 * Clones each non-null model and keeps null entries as null, so the array's length
                 * and positions match the input. A null models array throws when its length is
                 * read.
                 */
                public STTemplateItem(L6Model[] models, String name)
                {
                        // clone the model array so we don't share state with the source patch
                        m_models = new L6Model[models.length];
                        for (int i = 0; i < models.length; ++i)
                        { m_models[i] = (models[i] == null) ? null : (models[i].Clone()); }
                        m_name = name;
                }
            
                /**
                 * Returns the label built by MaybeAddTemplateItem.
                 */
                public String toString() { return m_name; }
                
                /**
                 * Loads the stored clones in array order, skipping nulls. The same clone instances
                 * are passed on every call; no fresh copy is made per call.
                 */
                public void LoadModelsIntoPatch(L6Patch patch)
                {
                        for (int i = 0; i < m_models.length; ++i)
                        { 
                                if (m_models[i] != null)
                                { patch.LoadModel(m_models[i]); }
                        }
                }
        }
}
