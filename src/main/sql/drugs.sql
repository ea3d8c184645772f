-- The local drug database that DatabaseHelper copies from the app's assets (drugs.db3).
-- The build makes drugs.db3 from this file. A few drugs whose rows reach each part of the dose
-- search and the dose calculation.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE tradeInfo (_id INTEGER PRIMARY KEY, bar_code TEXT, tradeName TEXT, scientificName TEXT,
    form TEXT, volume TEXT, concentration TEXT, note TEXT, user_added TEXT);

CREATE TABLE scientificInfo (_id INTEGER PRIMARY KEY, scientificName TEXT, note TEXT, trial TEXT,
    last_Rev TEXT);

CREATE TABLE indications (_id INTEGER PRIMARY KEY, indication TEXT, scientificName TEXT, rout TEXT,
    param TEXT, doseFrom TEXT, doseTo TEXT, dosePer TEXT, divided TEXT, maxDose TEXT, duration TEXT,
    note TEXT, ref TEXT);

-- concentration is per mL, or per 5 mL for syrups and suspensions; "value;unit" when not mg.
-- A form "drops;N" gives N drops per mL.
INSERT INTO tradeInfo VALUES (1, '6221000000011', 'Adol', 'paracetamol', 'syrup', '', '120', '#RRDo not combine with other paracetamol products.RR#', '');
INSERT INTO tradeInfo VALUES (2, '6221000000028', 'Brufen', 'ibuprofen', 'syrup', '', '100', 'Shake well.', '');
INSERT INTO tradeInfo VALUES (3, '6221000000035', 'Amoxil', 'amoxicillin', 'susp', '', '250', 'Daily total: $D:1$', '');
INSERT INTO tradeInfo VALUES (4, '6221000000042', 'Vidrop', 'cholecalciferol', 'drops;28', '', '2800;IU', 'Give with a meal.', '');
INSERT INTO tradeInfo VALUES (5, '6221000000059', 'Heparin', 'heparin sodium', 'amp', '5', '5000;units', 'For intravenous use only.', '');
INSERT INTO tradeInfo VALUES (6, '6221000000066', 'Rocephin', 'ceftriaxone', 'vial', '10', '1000', 'Reconstitute with water for injection.', '');
INSERT INTO tradeInfo VALUES (7, '6221000000073', 'Zofran', 'ondansetron', 'tab', '', '4', 'Swallow whole.', '');

INSERT INTO scientificInfo VALUES (1, 'paracetamol', 'Hepatotoxic in overdose.', '', '2024-01');
INSERT INTO scientificInfo VALUES (2, 'ibuprofen', 'Avoid in dehydration.', '', '2024-01');
INSERT INTO scientificInfo VALUES (3, 'amoxicillin', 'Check for penicillin allergy.', '', '2024-01');
INSERT INTO scientificInfo VALUES (4, 'cholecalciferol', 'Vitamin D3.', '', '2024-01');
INSERT INTO scientificInfo VALUES (5, 'heparin sodium', 'Monitor platelets.', '', '2024-01');
INSERT INTO scientificInfo VALUES (6, 'ceftriaxone', 'Do not mix with calcium solutions.', '', '2024-01');
INSERT INTO scientificInfo VALUES (7, 'ondansetron', 'May prolong the QT interval.', '', '2024-01');

-- param: ";" tokens: ageFROM-TO (months), kgFROM-TO, $pN:value. dosePer: the dose's basis.
-- divided: doses per day, ";" between regimens. maxDose: the cap, after "MIN;" for a floor.
-- duration: note text with parts ($D:..$), "$SP:$" and "#Dil:volume-value-hours#" specs.
INSERT INTO indications VALUES (1, 'Fever', 'paracetamol', 'po', 'age1-216', '10', '15', 'mg/kg/dose', '4', '75mg/kg/day', '', 'No more than 4 doses in 24 hours.', 'BNFC');
INSERT INTO indications VALUES (2, 'Fever', 'ibuprofen', 'po', 'age6-216', '5', '10', 'mg/kg/dose', '3;4', '30mg/kg/day', '', 'Give with food.', 'BNFC');
INSERT INTO indications VALUES (3, 'Pain', 'ibuprofen', 'po', 'age6-216', '10', '0', 'mg/kg/dose', '3', '0', '5 days', 'Give with food.', 'BNFC');
INSERT INTO indications VALUES (4, 'Fever', 'ibuprofen', 'po', 'age6-216', '5', '10', 'mg/kg/dose', '4', '40mg/kg/day', '', 'Give with food.', 'LEXI');
INSERT INTO indications VALUES (5, 'Otitis media', 'amoxicillin', 'po', 'age1-216;$p1:mild', '40', '0', 'mg/kg/day', '3', '125;3000mg/day', '7 days', 'Reassess after 3 days.', 'WHO');
INSERT INTO indications VALUES (6, 'Otitis media', 'amoxicillin', 'po', 'age1-216;$p1:severe', '80', '90', 'mg/kg/day', '2', '3000mg/day', '10 days; first dose $DD:2$', 'Reassess after 3 days.', 'WHO');
INSERT INTO indications VALUES (7, 'Vitamin D deficiency prevention', 'cholecalciferol', 'po', '', '400', '0', 'IU/dose', '1', '0', '', 'Continue for the first year.', 'BNFC');
INSERT INTO indications VALUES (8, 'Maintaining patency of peripheral vascular catheters', 'heparin sodium', 'iv inj', '', '1', '0', 'units/dose', '1', '0', '$SP:$', 'Added to the infusion fluid.', 'BNFC');
INSERT INTO indications VALUES (9, 'Catheter Patency (Off-label)', 'heparin sodium', 'iv inj', 'kg0-10', '1', '0', 'units/dose', '1', '0', '$SP:$', 'Flush after each use.', 'BNFC');
INSERT INTO indications VALUES (10, 'Catheter Patency (Off-label)', 'heparin sodium', 'iv inj', 'kg10-200', '1', '0', 'units/dose', '1', '0', '$SP:$', 'Flush after each use.', 'BNFC');
INSERT INTO indications VALUES (11, 'Meningitis', 'ceftriaxone', 'iv inj', '', '50', '0', 'mg/kg/dose', '2', '2000mg/dose', '#Dil:0-40-F0.5#', 'Give over 30 minutes.', 'BNFC');
INSERT INTO indications VALUES (12, 'Sepsis', 'ceftriaxone', 'iv inj', '', '50', '0', 'mg/kg/dose', '1', '', '#Dil:0-40-2#', 'Give by infusion.', 'BNFC');
INSERT INTO indications VALUES (13, 'Chemotherapy-induced nausea', 'ondansetron', 'po', 'age6-216', '5', '0', 'mg/m2/dose', '3', '8mg/dose', '', 'Give 30 minutes before chemotherapy.', 'BNFC');
